package nlk.soup.utils;

/**
 * Helpers shared by the soup classes.
 */
public class SoupUtils
{
	/** the form under which a userid is kept: trimmed and in lower case, so that userids that
	 *  differ only in case or surrounding blanks stand for one user */
	public static String toCanonicalForm(String userid)
	{
		return userid.trim().toLowerCase();
	}
}

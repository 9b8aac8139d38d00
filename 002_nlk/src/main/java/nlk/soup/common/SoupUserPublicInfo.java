package nlk.soup.common;

import java.io.Serializable;

/**
 * What the other users of a soup see of a user: the userid, the name, and the pseudonym under
 * which the user may take part anonymously (a pseudonym other than the userid and the name).
 */
public class SoupUserPublicInfo implements Serializable
{
	private String _userid;
	private String _username;
	private String _pseudonym;

	public SoupUserPublicInfo(String userid, String username, String pseudonym)
	{
		if (userid == null) throw new NullPointerException("userid");
		if (username == null) throw new NullPointerException("username");
		if (pseudonym == null) throw new NullPointerException("pseudonym");
		_userid = userid;
		_username = username;
		_pseudonym = pseudonym;
	}

	public String getUserid() { return _userid; }

	public String getUsername() { return _username; }

	public boolean isAnonymousParticipationMode()
	{
		return !_pseudonym.equalsIgnoreCase(_userid) && !_pseudonym.equals(_username);
	}

	/** the name shown with the user's claims: the pseudonym where anonymous taking part is allowed
	 *  and chosen, else the name */
	String getShownName(boolean allowAnonymousUserParticipation)
	{
		return (allowAnonymousUserParticipation && isAnonymousParticipationMode()) ? _pseudonym : _username;
	}

	private static final long serialVersionUID = 1L;
}

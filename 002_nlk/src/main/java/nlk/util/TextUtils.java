package nlk.util;

/** Small text helpers for messages. */
public class TextUtils {

	/** The text between double quotes; null gives the word null without quotes. */
	public static String quote(String s) {
		if (s == null)
			return "null";
		return "\"" + s + "\"";
	}
}

package core.base;

/**
 * Splits "key<separator>text" lines at the first separator. The key is trimmed; the text keeps
 * everything after the separator except leading blanks.
 */
public class LineParser
{
	public LineParser(char separator)
	{
		_separator = separator;
	}

	/** Null when the line has no separator or an empty key. */
	public String getKey(String line)
	{
		int pos = line.indexOf(_separator);

		if(pos <= 0){

			return null;
		}

		String key = line.substring(0, pos).trim();

		return key.length() > 0 ? key : null;
	}

	/** Null when the line has no separator. */
	public String getValue(String line)
	{
		int pos = line.indexOf(_separator);

		if(pos < 0){

			return null;
		}

		String value = line.substring(pos + 1);

		int start = 0;

		while(start < value.length() && (value.charAt(start) == ' ' || value.charAt(start) == '\t')){

			start++;
		}

		return value.substring(start);
	}

	private char _separator;
}

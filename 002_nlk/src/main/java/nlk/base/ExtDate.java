package nlk.base;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A Date that can be stored: the String constructor takes what toString() gives (the form of
 * java.util.Date), or the time in milliseconds.
 */
public class ExtDate extends Date implements Serializable
{
	public ExtDate() {}

	public ExtDate(long time)
	{
		super(time);
	}

	public ExtDate(String s)
	{
		try
		{
			setTime(Long.parseLong(s.trim()));
		}
		catch (NumberFormatException nfe)
		{
			try { setTime(new SimpleDateFormat(TO_STRING_FORM, Locale.US).parse(s).getTime()); }
			catch (ParseException pe) { throw new IllegalArgumentException(s); }
		}
	}

	private static final String TO_STRING_FORM = "EEE MMM dd HH:mm:ss zzz yyyy";

	private static final long serialVersionUID = 1L;
}

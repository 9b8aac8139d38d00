/*
 * Holds the sender, recipient, subject and body of one mail, all set in the constructor and only
 * read back through getters.
 */
package core.util;

/**
 * A plain text mail for Mailer.
 */
public class CoreMailMsg
{
	public CoreMailMsg(String from, String to, String subject, String msgText)
	{
		_from = from;
		_to = to;
		_subject = subject;
		_msgText = msgText;
	}

	public String getFrom() { return _from; }

	public String getTo() { return _to; }

	public String getSubject() { return _subject; }

	public String getMsgText() { return _msgText; }

	private String _from;
	private String _to;
	private String _subject;
	private String _msgText;
}

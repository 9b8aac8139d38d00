package nlk.dtservice.data.message;

import java.io.Serializable;

/**
 * A message of a discussion thread: its header, its text and its attachments, if loaded.
 */
public class DTMessage implements Serializable {

  public DTMessage(MessageHeader header, String message) {
    this(header, message, null);
  }

  public DTMessage(MessageHeader header, String message, Serializable attachments) {
    _header = header;
    _message = message;
    _attachments = attachments;
  }

  public MessageHeader getHeader() { return _header; }

  public String getMessage() { return _message; }

  public Serializable getAttachments() { return _attachments; }

  /** The message as mailed to the users of the thread. */
  public String toString() {
    return "From: " + _header.getSender().getFullName() + " <" + _header.getSender().getUserId() + ">\n"
                    + "Date: " + _header.getSentDate() + "\nSubject: " + _header.getSubject() + "\n\n"
                    + _message + "\n\n";
  }

  protected MessageHeader _header;
  protected String _message;
  protected Serializable _attachments;
  private static final long serialVersionUID = 1L;
}

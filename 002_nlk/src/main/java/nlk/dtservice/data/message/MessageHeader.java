/*
 * Describes one message of a thread without its text: sender, id, subject, the id it replies to,
 * sent date, arrival time and an attachments flag. It is serializable so it can travel to the
 * client. The only setter is the constructor.
 */
package nlk.dtservice.data.message;

import java.io.Serializable;
import java.util.Date;

import nlk.dtservice.data.user.DTUser;

/**
 * The header of a message of a discussion thread.
 */
public class MessageHeader implements Serializable {

  public MessageHeader(DTUser sender, String msgId, String subject, String replyId, Date sentDate,
                  long arriveTime, boolean hasAttachments) {
    _sender = sender;
    _msgId = msgId;
    _subject = subject;
    _replyId = replyId;
    _sentDate = sentDate;
    // The arrival time is a long kept apart from the sent date; MessageHeaderComparator orders
    // headers by this value.
    _arriveTime = arriveTime;
    _hasAttachments = hasAttachments;
  }

  public DTUser getSender() { return _sender; }

  public String getMsgId() { return _msgId; }

  public String getSubject() { return _subject; }

  public String getReplyId() { return _replyId; }

  public Date getSentDate() { return _sentDate; }

  public long getArriveTime() { return _arriveTime; }

  public boolean hasAttachments() { return _hasAttachments; }

  protected DTUser _sender;
  protected String _msgId;
  protected String _subject;
  protected String _replyId;
  protected Date _sentDate;
  protected long _arriveTime;
  protected boolean _hasAttachments;
  private static final long serialVersionUID = 1L;
}

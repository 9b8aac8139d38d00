/*
 * Wraps one stored discussion thread so callers can read it, post to it and send mail for it. The
 * constructor loads the thread's info, user list and message headers from the DAO. Reads are
 * served from these in-memory objects, while message bodies and attachments are fetched from the
 * DAO on demand. Each change to properties or users is followed by saving both the info and the
 * user list together. Posting checks the author before storing the message and keeping the header
 * list sorted.
 */
package nlk.dtservice;

import java.io.Serializable;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.dt.DiscussionThreadInfo;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.Filter;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.message.MessageHeaderList;
import nlk.dtservice.data.user.DTUser;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.dtservice.data.user.DTUserInfo;
import nlk.dtservice.data.user.DTUserList;
import nlk.dtservice.notifier.MailSender;
import nlk.dtservice.notifier.Notifier;
import nlk.exception.dt.DTXcp;

public class DiscussionThreadImpl implements DiscussionThread, Notifier {

  /**
   * Info is loaded first because its expiration decides whether the user and header lists are
   * loaded at all.
   */
  public DiscussionThreadImpl(ObjectId projectId, ResourceInfo dtr, DiscussionThreadDAO dao)
                  throws DTXcp {

    this._projectId = projectId;
    this._resourceInfo = dtr;
    this._dtDAO = dao;

    // Load basic info
    this._info = _dtDAO.loadInfo(this);

    // Should I remove the DiscussionThread ?
    if (_info.getExpiration() > 0
            && _info.getExpiration() < System.currentTimeMillis()) {
      // Reached only when expiration is positive and already past, for example 1000 with the
      // current time later. A value of 0 or below skips the check. The thread is deleted from the
      // store and error 13 is thrown, so no object is returned.
      dao.delete(projectId, dtr);
      throw new DTXcp(13);
    }

    // Load user list
    this._userList = _dtDAO.loadUserList(this);

    // Load list of header messages
    this._msgHeaderList = _dtDAO.loadMessageHeaderList(this,
                    _info.getMessageExpiration());
  }

  public int getUserEmailNotification(DTUserAuthenticator auth) throws DTXcp {
    return (_userList.getUserEMailNotification(auth));
  }

  /**
   * Saving right after the in-memory change keeps the store in step with the user list.
   */
  public void addUser(DTUserAuthenticator auth, int emailNotification)
                  throws DTXcp {
    _userList.addDTUser(auth, emailNotification);
    // Save object in store
    _dtDAO.save(this, this._info, this._userList);
  }

  /**
   * Attachments are not cached; each call reads them from the store again.
   */
  public Serializable getAttachments(String messageId) throws DTXcp {
    Serializable attachments = _dtDAO.loadAttachments(this,
                    messageId);

    return attachments;
  }

  public ResourceInfo getResourceInfo() {
    return _resourceInfo;
  }

  public DTProperties getProperties() throws DTXcp {
    return _info.getProperties();
  }

  public MessageHeader[] getHeaders(Filter filter) throws DTXcp {
    return this._msgHeaderList.getHeaders(filter);
  }

  /**
   * The header comes from the in-memory list; the full message, with or without attachments, comes
   * from the DAO.
   */
  public DTMessage getMessage(String messageId, Boolean getAttachments)
                  throws DTXcp {

    // Get the message header
    MessageHeader msgHeader = _msgHeaderList.getHeader(messageId);

    // Get the complete message information from persistent store
    DTMessage msg = _dtDAO.loadMessage(this, msgHeader, getAttachments);

    return msg;
  }

  public ObjectId getProjectId() {
    return _projectId;
  }

  public DTUser[] getUsers() throws DTXcp {
    return _userList.getUsers();
  }

  /**
   * The author is accepted in one of three ways: as anonymous when registration is not required,
   * as an authorized user, or by being registered on the spot.
   */
  public String postMessage(String subject, String body,
                  Serializable attachments, DTUserAuthenticator auth,
                  String parentMessageId) throws DTXcp {

    String msgId = null;
    boolean userIsOk = false;

    // Is this a public/anonymous message?
    if (auth.getUserId().equals("anonymous")) {
      // An anonymous post is rejected with error 7 when the thread requires registration.
      if (_info.isRegistrationRequired()) {
        throw new DTXcp(7);
      } else {
        userIsOk = true;
      }
    } else
    // Verify that this user is authorized to post in this DT
    if (_userList.isUserOk(auth)) {
      userIsOk = true;
    } else
    // Register this new user as participant
    if (_userList.addDTUserInfo(new DTUserInfo(auth, 3))) {
      // The unknown user was added with the value 3 and the list is saved. If adding fails, error
      // 10 is thrown instead.
      userIsOk = true;
      // Save object in store
      _dtDAO.save(this, this._info, this._userList);
    } else {
      throw new DTXcp(10);
    }

    // Continue only if verifications were successful
    if (userIsOk) {
      // Save the message in persistent store
      MessageHeader msgHeader = this._dtDAO.saveMessage(this, subject, body,
                      attachments, auth.getDTUser(), parentMessageId);

      // The DAO may return no header, in which case the method returns null and the header list
      // stays unchanged.
      if (msgHeader != null) {
        msgId = msgHeader.getMsgId();

        // The list is re-sorted only when addElement reports that the header was added.
        if (this._msgHeaderList.addElement(msgHeader)) {
          _msgHeaderList.sort();
        }
      }
    }
    return msgId;
  }

  /**
   * First mails the users whose setting equals timeNotificationId. If the thread's own
   * notification setting also equals it, it then mails the list returned for the value 3. Empty or
   * null recipient arrays are skipped.
   */
  public void sendMessage(String subject, String body, MailSender mailSender,
                  int timeNotificationId) throws Exception {

    String[] to = _userList.getUsersEmail(timeNotificationId);

    if (to != null && to.length != 0) {
      mailSender.sendMail(subject, body, to);
    }
    // Verify if notifier should send this mail also to everyone
    if (_info.getEmailNotification() == timeNotificationId) {
      to = _userList.getUsersEmail(3);
      if (to != null && to.length != 0) {
        mailSender.sendMail(subject, body, to);
      }
    }
  }

  public void setProperties(DTProperties prop) throws DTXcp {
    _info.setProperties(prop);
    // Save object in store
    _dtDAO.save(this, this._info, this._userList);
  }

  public boolean shouldSendDailyDigest() {
    return _userList.shouldSendDailyDigest();
  }

  public void setUserEMailNotification(DTUserAuthenticator auth,
                  int emailNotification) throws DTXcp {
    // Saves only when the user list reports that the setting actually changed.
    boolean needsToBeSaved = _userList.setEMailNotification(auth,
                    emailNotification);
    if (needsToBeSaved) {
      // Save object in store
      _dtDAO.save(this, this._info, this._userList);
    }

  }

  public void remove() throws DTXcp {
    // Removes only the stored thread; this object and its lists stay in memory.
    this._dtDAO.delete(this._projectId, this._resourceInfo);
  }

  public void finalize() {
    // Runs when the garbage collector reclaims the object, and closes the DAO's store.
    _dtDAO.closeStore();
  }

  // Fields
  protected ObjectId _projectId;

  protected ResourceInfo _resourceInfo;

  protected DiscussionThreadDAO _dtDAO;

  /**
   * Loaded with the thread's message expiration, and kept sorted after each insert by postMessage.
   */
  protected MessageHeaderList _msgHeaderList;

  protected DTUserList _userList;

  protected DiscussionThreadInfo _info;
}

package nlk.dtservice.data.user;

import java.util.Vector;

import nlk.exception.dt.DTXcp;

/**
 * The registered users of a discussion thread.
 */
public class DTUserList {

  public synchronized boolean addDTUserInfo(DTUserInfo info) {
    if (find(info.getAuthenticator().getUserId()) != null) {
      return false;
    }
    _users.addElement(info);
    return true;
  }

  public synchronized void addDTUser(DTUserAuthenticator auth, int emailNotification) throws DTXcp {
    if (!addDTUserInfo(new DTUserInfo(auth, emailNotification))) {
      throw new DTXcp(10);
    }
  }

  /** True when the user is registered with this password. */
  public synchronized boolean isUserOk(DTUserAuthenticator auth) {
    DTUserInfo info = find(auth.getUserId());
    return info != null && String.valueOf(info.getAuthenticator().getPassword())
                    .equals(String.valueOf(auth.getPassword()));
  }

  public synchronized int getUserEMailNotification(DTUserAuthenticator auth) throws DTXcp {
    if (!isUserOk(auth)) {
      throw new DTXcp(10);
    }
    return find(auth.getUserId()).getEmailNotification();
  }

  /** Returns true when the list changed and must be saved. */
  public synchronized boolean setEMailNotification(DTUserAuthenticator auth, int emailNotification)
                  throws DTXcp {
    if (!isUserOk(auth)) {
      throw new DTXcp(10);
    }
    DTUserInfo info = find(auth.getUserId());
    if (info.getEmailNotification() == emailNotification) {
      return false;
    }
    info.setEmailNotification(emailNotification);
    return true;
  }

  public synchronized DTUser[] getUsers() {
    DTUser[] users = new DTUser[_users.size()];
    for (int i = 0; i < users.length; i++) {
      users[i] = ((DTUserInfo) _users.elementAt(i)).getAuthenticator().getDTUser();
    }
    return users;
  }

  /** The e-mail addresses of the users whose notification is the one given. */
  public synchronized String[] getUsersEmail(int emailNotification) {
    Vector emails = new Vector();
    for (int i = 0; i < _users.size(); i++) {
      DTUserInfo info = (DTUserInfo) _users.elementAt(i);
      String email = info.getAuthenticator().getEmail();
      if (info.getEmailNotification() == emailNotification && email != null && email.length() > 0) {
        emails.addElement(email);
      }
    }
    return (String[]) emails.toArray(new String[emails.size()]);
  }

  public synchronized boolean shouldSendDailyDigest() {
    for (int i = 0; i < _users.size(); i++) {
      int n = ((DTUserInfo) _users.elementAt(i)).getEmailNotification();
      if (n == 2 || n == 3) {
        return true;
      }
    }
    return false;
  }

  /**
   * One line per user, then END_LINE: the mail server may drop the text's trailing line breaks,
   * and the info line before the list must stay ended by one. Reading stops at END_LINE, which
   * is not a user line.
   */
  public synchronized String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < _users.size(); i++) {
      sb.append(_users.elementAt(i)).append('\n');
    }
    return sb.append(END_LINE).toString();
  }

  public static final String END_LINE = ".";

  protected DTUserInfo find(String userId) {
    for (int i = 0; i < _users.size(); i++) {
      DTUserInfo info = (DTUserInfo) _users.elementAt(i);
      if (info.getAuthenticator().getUserId().equals(userId)) {
        return info;
      }
    }
    return null;
  }

  protected Vector _users = new Vector();
}

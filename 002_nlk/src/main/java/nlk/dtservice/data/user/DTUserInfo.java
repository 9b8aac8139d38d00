package nlk.dtservice.data.user;

/**
 * A registered user of a discussion thread and the e-mail notification he chose (0 none,
 * 1 per message, 2 daily digest, 3 the thread's default). Kept as one line of the thread's info
 * message: "userId TAB password TAB fullName TAB email TAB notification".
 */
public class DTUserInfo {

  public DTUserInfo(DTUserAuthenticator auth, int emailNotification) {
    _auth = auth;
    _emailNotification = emailNotification;
  }

  public DTUserInfo(String line) {
    String[] f = line.split("\t", -1);
    _auth = new DTUserAuthenticator(f[0], f[1], f[2], f[3]);
    _emailNotification = Integer.parseInt(f[4]);
  }

  public DTUserAuthenticator getAuthenticator() { return _auth; }

  public int getEmailNotification() { return _emailNotification; }

  public void setEmailNotification(int emailNotification) { _emailNotification = emailNotification; }

  public String toString() {
    return _auth.getUserId() + '\t' + _auth.getPassword() + '\t' + _auth.getFullName() + '\t'
                    + _auth.getEmail() + '\t' + _emailNotification;
  }

  protected DTUserAuthenticator _auth;
  protected int _emailNotification;
}

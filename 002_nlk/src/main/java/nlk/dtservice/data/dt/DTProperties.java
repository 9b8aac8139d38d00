package nlk.dtservice.data.dt;

import java.io.Serializable;

/**
 * The settings of a discussion thread: when it expires (a time in milliseconds, 0 for never),
 * after how many days its messages expire (0 for never), whether a poster must be registered,
 * and the e-mail notification of users who keep the thread's default (0 none, 1 per message,
 * 2 daily digest).
 */
public class DTProperties implements Serializable {

  public DTProperties(long expiration, int messageExpiration, boolean registrationRequired,
                  int emailNotification) {
    _expiration = expiration;
    _messageExpiration = messageExpiration;
    _registrationRequired = registrationRequired;
    _emailNotification = emailNotification;
  }

  public long getExpiration() { return _expiration; }

  public int getMessageExpiration() { return _messageExpiration; }

  public boolean isRegistrationRequired() { return _registrationRequired; }

  public int getEmailNotification() { return _emailNotification; }

  protected long _expiration;
  protected int _messageExpiration;
  protected boolean _registrationRequired;
  protected int _emailNotification;
  private static final long serialVersionUID = 1L;
}

/*
 * Holds the id, password, full name and e-mail a user posts with.
 */
package nlk.dtservice.data.user;

import java.io.Serializable;

/**
 * The credentials a user gives to post to a discussion thread.
 */
public class DTUserAuthenticator implements Serializable {

  public DTUserAuthenticator(String userId, String password, String fullName, String email) {
    _userId = userId;
    _password = password;
    _fullName = fullName;
    _email = email;
  }

  public String getUserId() { return _userId; }

  public String getPassword() { return _password; }

  public String getFullName() { return _fullName; }

  public String getEmail() { return _email; }

  /**
   * Builds a new DTUser on every call. The password and e-mail are not passed to it, and equality
   * with other users follows the id.
   */
  public DTUser getDTUser() { return new DTUser(_userId, _fullName); }

  protected String _userId;
  protected String _password;
  protected String _fullName;
  protected String _email;
  private static final long serialVersionUID = 1L;
}

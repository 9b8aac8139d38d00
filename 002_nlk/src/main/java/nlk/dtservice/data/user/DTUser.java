/*
 * Identifies a user by id alone: equality and hash use only the id, and toString gives the full
 * name.
 */
package nlk.dtservice.data.user;

import java.io.Serializable;

/**
 * A user of discussion threads, known by user id (an e-mail address or "anonymous").
 */
public class DTUser implements Serializable {

  public DTUser(String userId, String fullName) {
    _userId = userId;
    _fullName = fullName;
  }

  public String getUserId() { return _userId; }

  public String getFullName() { return _fullName; }

  public boolean equals(Object o) {
    // Two users with the same id but different names are equal. A user with a null id equals
    // nothing, not even itself, and hashes to 0.
    return (o instanceof DTUser) && _userId != null && _userId.equals(((DTUser) o)._userId);
  }

  public int hashCode() { return _userId == null ? 0 : _userId.hashCode(); }

  public String toString() { return _fullName; }

  protected String _userId;
  protected String _fullName;
  private static final long serialVersionUID = 1L;
}

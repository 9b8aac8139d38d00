/*
 * Converts a thread's DTProperties to and from one line of four space-separated tokens. toString
 * writes the line that the String constructor reads, so, for example, properties (0, 30, true, 1)
 * become "0 30 true 1" and are parsed back to the same values.
 */
package nlk.dtservice.data.dt;

import java.util.StringTokenizer;

/**
 * The properties of a discussion thread as kept in the first line of its info message:
 * "expiration messageExpiration registrationRequired emailNotification".
 */
public class DiscussionThreadInfo {

  public DiscussionThreadInfo(DTProperties properties) {
    _properties = properties;
  }

  public DiscussionThreadInfo(String line) {
    StringTokenizer st = new StringTokenizer(line);
    // Fewer than four tokens throw NoSuchElementException, and a bad number throws
    // NumberFormatException. Any third token other than "true" (in any case) reads as false, and
    // tokens after the fourth are ignored.
    _properties = new DTProperties(Long.parseLong(st.nextToken()), Integer.parseInt(st.nextToken()),
                    Boolean.valueOf(st.nextToken()).booleanValue(), Integer.parseInt(st.nextToken()));
  }

  public DTProperties getProperties() { return _properties; }

  /**
   * Replaces all four settings at once; the getters below always read the current object.
   */
  public void setProperties(DTProperties properties) { _properties = properties; }

  public long getExpiration() { return _properties.getExpiration(); }

  public int getMessageExpiration() { return _properties.getMessageExpiration(); }

  public boolean isRegistrationRequired() { return _properties.isRegistrationRequired(); }

  public int getEmailNotification() { return _properties.getEmailNotification(); }

  public String toString() {
    return getExpiration() + " " + getMessageExpiration() + " " + isRegistrationRequired() + " "
                    + getEmailNotification();
  }

  protected DTProperties _properties;
}

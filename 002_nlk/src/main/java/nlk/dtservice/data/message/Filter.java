package nlk.dtservice.data.message;

import java.io.Serializable;

import nlk.dtservice.data.user.DTUser;

/**
 * Selects the messages of one sender (if not null) that arrived at or after a time (if above 0).
 */
public class Filter implements Serializable {

  public Filter(DTUser user, long time) {
    _user = user;
    _time = time;
  }

  public DTUser filterUser() { return _user; }

  public long filterTime() { return _time; }

  protected DTUser _user;
  protected long _time;
  private static final long serialVersionUID = 1L;
}

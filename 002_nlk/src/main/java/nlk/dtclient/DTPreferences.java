package nlk.dtclient;

import java.io.Serializable;

/**
 * The discussion thread preferences kept in the application settings under
 * "nlk.dtclient.preferences".
 */
public class DTPreferences implements Serializable {

  /** True when the user posts as anonymous unless he says otherwise. */
  public boolean isAlwaysAnonymous() {
    return _alwaysAnonymous;
  }

  private boolean _alwaysAnonymous;
  private static final long serialVersionUID = 1L;
}

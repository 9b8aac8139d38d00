package nlk.exception.resio;

/** ServerInitXcp is typically thrown when an exception occurs that
   would prevent a service from being able to function properly.
 */
public class ServerInitXcp extends edu.cyverix.exception.GenericXcp {

  public ServerInitXcp() {}

  public ServerInitXcp(String msg)
  {
    super(msg);
  }

  /**
   * The cause is kept only in _xcp and is not passed to the superclass.
   */
  public ServerInitXcp(String msg, Exception xcp) {
    super(msg);
    _xcp = xcp;
  }

  /**
   * No message is set; getException returns xcp.
   */
  public ServerInitXcp(Exception xcp) {
    _xcp = xcp;
  }

  /**
   * Returns null for the no-argument and message-only constructors.
   */
  public Exception getException() {
    return _xcp;
  }

  //------------------------------------------------------------------------------------
  // statics & member vars
  //------------------------------------------------------------------------------------
  private Exception _xcp = null;

}

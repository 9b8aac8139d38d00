package nlk.cmapSrvLoc;

/**
 *
 * Constants used in server location protocol.
 */
public class ServerLocationConsts {

  /** SLP protocol name. */
  public static final String SLP_PROTOCOL_NAME = "slp";

  /** SLPLocator class name */
    public static final String SLP_LOCATOR = "nlk.cmapSrvLoc.slp.SLPLocator";

  /** SLPAdvertiser class name */
    public static final String SLP_ADVERTISER = "nlk.cmapSrvLoc.slp.SLPAdvertiser";

  /** SLPConf class name */
    public static final String SLP_CONFIG = "nlk.cmapSrvLoc.slp.SLPConf";

  /** SLPCallBack class name */
    public static final String SLP_CALL_BACK = "nlk.cmapSrvLoc.slp.SLPCallBack";

  /** Event DA going down */
  public static final String DA_GOING_DOWN = "daGoingDown";

  /** Event new Da*/
  public static final String NEW_DA = "newDA";

  /** Event no answer from DA*/
  public static final String NO_ANSWER_FROMDA = "noAnswerFromDA";

  /** Event registering with DA */
  public static final String REGISTER_WITH_DA = "registerWithDA";

  /** Event failing registering with DA */
  public static final String FAIL_REGISTER_WITH_DA = "failRegisterWithDA";

  /** Event De-registering with DA */
  public static final String DEREGISTER_WITH_DA = "deregisterWithDA";

  /** Event fail De-registering with DA */
  public static final String FAIL_DEREGISTER_WITH_DA = "failDeregisterWithDA";

  /** Key to point out the DA's Address */
  public static final String DAS_CONF_KEY = "net.slp.DAAddresses";

  /** Key to point out the scope */
  public static final String SCOPE_CONF_KEY = "net.slp.useScopes";

}

package nlk.cmapSrvLoc;

/**
 *
 * Singleton to create location instances from a protocol.
 * It gets the classes using the supported protocol implementations.
 */
public class ServerLocationManager {

  /** Prevents instantiation */
  private ServerLocationManager() {}

  /**
   * Inits the Locator, Advertiser, Config and CallBack objects of
   * the given protocol
   *
   * @param protocol the protocol name.
   * @return false if the protocol is not supported.
   */
  public static final synchronized boolean initLocationManager (String protocol) {


    // null, "" and "slp" in any case all select SLP. Any other name returns false and leaves the
    // earlier class names unchanged.
    if( (protocol != null)
          && !protocol.equalsIgnoreCase(ServerLocationConsts.SLP_PROTOCOL_NAME)
          && !protocol.equalsIgnoreCase("")) {
        // Only SLP is supported.
        return false;
    }

      // Only class names are set. Instances already cached by the getters are kept, so a later
      // call does not swap a live implementation.
      _locClassName      = ServerLocationConsts.SLP_LOCATOR;
      _advClassName      = ServerLocationConsts.SLP_ADVERTISER;
      _confClassName     = ServerLocationConsts.SLP_CONFIG;
      _callBackClassName = ServerLocationConsts.SLP_CALL_BACK;

    return true;
  }

  /**
   *
   * Returns an instance of the protocol implementation of the
   * ServerLocator interface.
   *
   * @return a ServerLocator
   *
   * @throws Exception if any error happen during the creation of the ServerLocator.
   */
  public static final synchronized ServerLocator getLocator() throws Exception {

    // The default protocol is selected lazily on first use of any getter.
    if(_locClassName == null) {

      // If the locator is not inited initLocationManager() tries to init the default locator
      if(initLocationManager(null)== false)
        // If there were any error initing the locator we return null
        return null;
    }

    if(_locator == null) {

      // Class.forName loads the class by name, and newInstance needs a public no-argument
      // constructor. Any failure propagates to the caller. A class not implementing ServerLocator
      // fails the cast with ClassCastException. The instance is reused for every later call.
      _locator = (ServerLocator) (Class.forName(_locClassName).newInstance());
    }

    return _locator;
  }

  /**
   *
   * Returns an instance of the protocol implementation of the
   * ServerAdvertiser interface.
   *
   * @return a ServerAdvertiser
   *
   * @throws Exception if any error happen during the creation of the ServerAdvertiser.
   */
  public static final synchronized ServerAdvertiser getAdvertiser() throws Exception {

    if(_advClassName == null) {

      // If the advertisere is not inited initLocationManager() tries to init the default advertiser
      if(initLocationManager(null)== false)
        // If there were any error initing the advertiser we return null
        return null;
    }

    // This is the same lazy single instance as in getLocator. The synchronized static getters
    // create at most one per loaded class.
    if(_advertiser == null)
      _advertiser = (ServerAdvertiser) (Class.forName(_advClassName).newInstance());

    return _advertiser;
  }

  /**
   *
   * Returns an instance of the protocol implementation of the
   * ProtocolConfig interface.
   *
   * @return a ProtocolConfig
   *
   * @throws Exception if any error happen during the creation of the ProtocolConfig.
   */
  public static final synchronized ProtocolConfig getConfig() throws Exception {

    if(_confClassName == null) {

      // If the config is not inited initLocationManager() tries to init the default config
      if(initLocationManager(null)== false)
        // If there were any error initing the config we return null
        return null;
    }

    if(_config == null)
      _config = (ProtocolConfig) (Class.forName(_confClassName).newInstance());

    return _config;
  }

  /**
   *
   * Returns an instance of the protocol implementation of the
   * ServerLocationCallBack interface.
   *
   * @return a ServerLocationCallBack
   *
   * @throws Exception if any error happen during the creation of the ServerLocationCallBack.
   */
  public static final synchronized ServerLocationCallBack getCallBack() throws Exception {

    if(_callBackClassName == null) {

      // If the callBack is not inited initLocationManager() tries to init the default callBack
      if(initLocationManager(null)== false)
        // If there were any error initing the callBack we return null
        return null;
    }

    if(_callBack == null)
      _callBack = (ServerLocationCallBack) (Class.forName(_callBackClassName).newInstance());

    return _callBack;
  }

  private static String _locClassName;
  private static String _advClassName;
  private static String _confClassName;
  private static String _callBackClassName;

  /**
   * Each instance is created on first request and kept for the life of the class.
   */
  private static ServerLocator _locator;
  private static ServerAdvertiser _advertiser;
  private static ProtocolConfig _config;
  private static ServerLocationCallBack _callBack;

}

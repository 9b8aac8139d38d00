package nlk.cmapSrvLoc;

import java.util.Enumeration;

/**
 *
 * @todo: cada vez que se hace un register se debe hacer un setAttr para recordar los atributos del server y poder reRegistrar.
 * Hay que ver si el register ocurrio exitosamente para reRegistrar.
 */
public interface ServerAdvertiser {

  /**
   * Registers the serverInfo with the current agent,
   * it could be a DA or an SA.
   *
   * @param serverInfo the ServerInfo of the server
   * @return the URL which will be used to de-register the
   * server.
   *
   * @throws Exception if any error happen during the registration.
   */
  public String register(ServerInfo serverInfo) throws Exception;

  /**
   * De-registers the serverInfo.
   *
   * @param serverInfo
   *
   * @throws Exception if any error happen during the de-registration.
   */
  public void deregister(ServerInfo serverInfo) throws Exception;

  /**
   * De-registers the serverInfo which has the serverInfo.getKey() == key.
   *
   * @param key
   *
   * @throws Exception if any error happen during the de-registration.
   */
  public void deregister(String key) throws Exception;

  /**
   * This method obtains all the registered servers implementing serviceType.
   *
   * @param serviceType the type of service.
   * @param scope the scope of the locator.
   * @return null if no server is listening,
   * an Enumeration with all the servers registered for the given serviceType.
   *
   * TODO throw exception?
   */
  public Enumeration getServices(String serviceType, String scope);

  /**
   * Resets the advertiser to the initial state.
   * The advertiser is created again.
   *
   * @todo this might change when protocols are implemented.
   *
   * @throws Exception if any error happen during the reset.
   */
  public void resetAdvertiser() throws Exception;

}

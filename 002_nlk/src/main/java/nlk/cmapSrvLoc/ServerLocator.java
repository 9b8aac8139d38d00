package nlk.cmapSrvLoc;

import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * Interface to locate servers.
 * An implementation of this interface should implement the location after
 * implementing some protocol.
 */

public interface ServerLocator {

  /**
   * This method obtains all the registered servers implementing serviceType
   * in the group of servers' location.
   *
   * @param serviceType the type of service.
   * @return null if no server is listening, an Enumeration of the servers which have serviceType type.
   */
  public Enumeration getListOfServers(String serviceType) throws Exception;

  /**
   * This method obtains all the registered servers implementing serviceType.
   *
   * @param serviceType the type of service.
   * @param scope the scope to be used to search the servers..
   * @return null if no server is listening,
   * an Enumeration with all the servers registered for the given serviceType.
   */
  public Enumeration getListOfServers(String serviceType, String scope) throws Exception;


  /**
   * This method obtains the registered servers implementing serviceType
   * containing inside one of the given scopes.
   *
   * @param serviceType the type of service.
   * @param scope a list of scopes to be used to search the servers.
   * @return null if no server is listening, a list of the servers which have serviceType type and match the given scope.
   */
  public Enumeration getListOfServers(String serviceType, Vector scope) throws Exception;

  /**
   * Gets the list of servers with the given
   * serviceType and scopes that accomplish the gived filter.
   *
   * @param serviceType
   * @param scope
   *
   * @param filter
   * @return null if no server is listening, a list of the servers which have serviceType type and match the given scope and filter.
   */
  public Enumeration getListOfServers(String serviceType, Vector scope, String filter) throws Exception;

  /**
   * Reset the locator to the initial state.
   * The locator is created again.
   *
   * @todo this might change when protocols are implemented.
   */
  public void resetLocator();

  /**
   * Starts the ServerLocator TCP socket.
   *
   * @throws Exception if any error happen during the initialization.
   */
  public void startSocket() throws Exception;

}

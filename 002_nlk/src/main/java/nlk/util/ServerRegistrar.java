package nlk.util;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerAdvertiser;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.cmapSrvLoc.ServerLocationManager;

/**
 * This class provides a wrapper for SLP functionality: it registers
 * a server and returns the set of services that the advertiser
 * knows about for a given request.
 *
 *
 */
public class ServerRegistrar {

    /**
     * Server advertising connection.
     */
    private static ServerAdvertiser _advertiser = null;
    /**
     * Only the most recent registration is remembered; earlier URLs are overwritten.
     */
    private static String _urlString = null;
    private static ServerInfo _lastServerInfo = null;

    /**
     * Services Request ( i.e. type://name ) delimiter
     */
    private static final String SERVICES_REQUEST_DELIMITER = "://";


//////////////////////////////////////////////////////
//                      Methods
//////////////////////////////////////////////////////


    /**
     * Register a server through the ServerAdvertiser bus from the ServerLocationManager.
     *
     * @param serverType (String)
     * @param serverName (String)
     * @param serverId (String)
     * @param hostName (String)
     * @param port (int)
     * @param lifeTime (int) - not used
     * @param serverStatus (String)
     * @param attributes (java.util.Vector)
     * @param host (String)
     * @param properties (java.util.Hashtable) - key/value pairs.
     */
    public static void register(String serverType,
                                String serverName,
                                String serverId,
                                String hostName,
                                int port,
                                int lifeTime,
                                String serverStatus,
                                Vector attributes,
                                String host,
                                Hashtable properties) throws Exception {
        register(new ServerInfo(serverType,
                                serverName,
                                serverId,
                                hostName,
                                port,
                                serverStatus,
                                attributes,
                                host,
                                properties));
    }//end register


    /**
     * Register a server through the ServerAdvertiser bus from the ServerLocationManager.
     *
     * @param serviceInfo (nlk.cmapSrvLoc.ServerInfo)
     */
    public static void register(ServerInfo serviceInfo)
            throws Exception {
        timeStampedPrintln("Obtaining an SLP Server Advertiser.");
        // The location manager is initialised and the advertiser obtained once, on the first
        // registration.
        if (_advertiser == null) {
            // Get server advertiser object.
            ServerLocationManager.initLocationManager("slp");
            _advertiser = ServerLocationManager.getAdvertiser();
        }

        // Register information associated with this server with SLP.
        timeStampedPrintln("Registering the Server with the SLP Server Advertiser.");
        _urlString = _advertiser.register(serviceInfo);
        // Updated only after the advertiser accepts the registration, so a failed call keeps the
        // previous value.
        _lastServerInfo = serviceInfo;
        timeStampedPrintln("Successfully registered with the SLP Server Advertiser.");

    }//end register


    /**
     * This method causes the server to cease advertising.
     */
    public static void deregister() throws Exception {
        // Without a successful registration this does nothing; the URL is not cleared, so a second
        // call deregisters again.
        if (_urlString == null)
            return;
        _advertiser.deregister(_urlString);
    }//end deregister


    /**
     * Returns the list of services known to the advertiser for the given
     * request; when none are found, the last registered ServerInfo is returned.
     *
     * @param requestedService (String)
     * @return java.util.Vector
     */
    public static Vector getRequestedServices(String requestedService) {
        // Null means register has never been called, as distinct from an empty result.
        if (_advertiser == null)
            return null;

        String serviceType = "", serviceName = "";
        int delimIndex = requestedService.indexOf(SERVICES_REQUEST_DELIMITER);
        if (delimIndex >= 0) {
            serviceType = requestedService.substring(0, delimIndex);
            serviceName = requestedService.substring(delimIndex + SERVICES_REQUEST_DELIMITER.length());
        } else
            serviceType = requestedService;
        boolean found = false;
        Vector serverInfos = new Vector();
        Enumeration serviceEnum = _advertiser.getServices(serviceType, serviceName);
        while (serviceEnum.hasMoreElements()) {
            serverInfos.addElement((ServerInfo) serviceEnum.nextElement());
            found = true;
        }
        // The fallback holds whatever the last successful registration stored.
        if (!found && _lastServerInfo != null)
            serverInfos.addElement(_lastServerInfo);
        return serverInfos;
    }//end getRequestedServices


    /**
     * Creates a string that is suitable for passing into
     * getRequestedServices.
     *
     * @param serviceType (String)
     * @param serviceName (String)
     * @return java.lang.String
     */
    public static String createServicesRequest(String serviceType, String serviceName) {
        return serviceType + SERVICES_REQUEST_DELIMITER + serviceName;
    }//end createServicesRequest


    /**
     * Print out message and time stamp.
     *
     * @param message (String)
     */
    private static void timeStampedPrintln(String message) {
        System.out.println(new Date(System.currentTimeMillis()).toString() + ":" + message);
    }//end timeStampedPrintln


}//end of ServerRegistrar.java ...

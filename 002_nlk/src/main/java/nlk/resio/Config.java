package nlk.resio;

import java.util.Properties;

public class Config {

    ///////////////////////////////////////////////////////////////////
    // Data
    ///////////////////////////////////////////////////////////////////

    private static String _configFilePath = null;



    ///////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////

    /**
      * The amount of time in milliseconds to wait for a lookup response from
      * the rmi registry.
      */
    public static final String LOOKUP_TIMEOUT_KEY      = "lookup.timeout";
    public static final String WORK_AREA_KEY           = "server.workarea";
    public static final String ROOT_FOLDER_KEY         = "server.rootfolder";
    public static final String SERVER_PORT_KEY         = "server.port";
    public static final String SERVER_ORG_KEY          = "server.org";
    public static final String SERVER_ID_KEY           = "server.id";
    public static final String SERVER_IP_ADDRESS_KEY   = "server.ip.address";
    public static final String SERVER_NAME_KEY         = "server.name";
    public static final String SERVER_HOSTNAME_KEY     = "server.hostname";
    public static final String PRIVATE_SERVER_LIST_KEY = "private.server.list";

    public static final String LOCATION_TIMER_DELAY = "location.timer.delay";
    public static final String PING_TIMER_DELAY     = "ping.timer.delay";

    /**
     * The configuration key which indicates the name or IP address of the
     * host running the directory server.
     */
     public static final String DIRECTORY_SERVER_HOSTNAME_KEY     = "directoryserver.hostname";
     public static final String DIRECTORY_SERVER_PORT_KEY = "directoryserver.port";
     public static final String DIRECTORY_SERVER_KEEPALIVE_KEY    = "directoryserver.keepalive";

     /**
      * The configuration key which indicates the port number of the
      * web server.
      */
     public static final String WEB_SERVER_PORT_KEY     = "webserver.port";

     /**
      * The configuration key which determines whether or not to broadcast using SLP.
      */
     public static final String USE_SLP_KEY     = "use.slp";

     /**
      * The configuration key which holds the client id.
      */
     public static final String CLIENT_ID_KEY = "client.id";

     /**
      * The configuration key which holds the user name.
      */
     public static final String USER_NAME_KEY   = "user.name";

     /**
      * The configuration key for retrieving resource info.
      */
     public static final String RESOURCE_INFO_KEY = "resource.info.key";

     /**
      * The default number of milliseconds to wait for a lookup response from
      * the rmi registry.
      */
     public static final String LOOKUP_TIMEOUT_DEFAULT = "10000";

     public static final String WORK_AREA_DEFAULT      = "serverWorkArea";
     public static final String ROOT_FOLDER_DEFAULT    = "serverRootFolder";
     public static final String SERVER_PORT_DEFAULT    = "1099";
     public static final String SERVER_ORG_DEFAULT     = "ExampleOrg";
     public static final String DIRECTORY_SERVER_HOSTNAME_DEFAULT = "directory-server.example";
     public static final String DIRECTORY_SERVER_NAME = "DirectoryServer";
     public static final String DIRECTORY_SERVER_PORT_DEFAULT = "1099";
     public static final String DIRECTORY_SERVER_KEEPALIVE_DEFAULT = "60000";

     /**
      * The default port number for the web server.
      */
     public static final String WEB_SERVER_PORT_DEFAULT = "8001";

     /**
      * Whether or not to use SLP when starting a server.
      */
     public static final String USE_SLP_DEFAULT = "false";

     /**
      * The default name of the server configuration file.
      */
      public static String DEFAULT_SERVER_CONFIG_FILE_PATH = "serverconfig.txt";

      /**
      * The default name of the configuration file for a client.
      */
      public static String DEFAULT_CLIENT_CONFIG_FILE_PATH = "clientconfig.txt";


      /**
      * This is the name of the host where the index server is running.
      */
     public static final String INDEX_SERVER_NAME_KEY = "indexserver.hostname";

      /**
      * This is the number for the RMI port on the index server.
      */
      public static final String INDEX_SERVER_RMI_PORT_KEY = "indexserver.rmiport";


      /**
      * This is the number for the TCP port on the index server.
      */
      public static final String INDEX_SERVER_TCP_PORT_KEY = "indexserver.tcpport";

      /**
      * This is the name of the root folder for the indexserver.
      */
      public static final String INDEX_SERVER_ROOT_KEY = "indexserver.root";

      /**
      * This is indicates whether the server should make the index
      * available to the index server or not.
      */
      public static final String SEND_INDEX_TO_INDEX_SERVER = "sendtoindexserver";

      /**
      * This is the time to wait before attempting to send the
      * index to an index server.
      */
      public static final String TIMEOUT_TO_INDEX_SERVER = "sendtoindexserver.timeout";

      /**
      * This is the name of a jar file which supplies classes which implement
      * methods for handling service requests.
      */
      public static final String SERVICE_JAR_KEY = "service.jar.name";

      /**
      * This indicates the account name to be used with the root folder for a server.
      */
      public static final String ROOT_FOLDER_ACCOUNT= "root.folder.account";
      /**
      * This indicates the account password to be used with the root folder for a server.
      */
      public static final String ROOT_FOLDER_PASSWORD= "root.folder.password";

      public static final String SERVER_SOCKET_BACKLOG = "server.socket.backlog";

      public static final String CONCURRENT_CLIENT_LIMIT = "concurrent.client.limit";

      public static final String REQUEST_READ_TIMEOUT= "request.read.timeout";

      public static final String PERSISTENT_CONNECTION_LIFETIME = "persistent.connection.lifetime";



    ///////////////////////////////////////////////////////////////////
    // Data
    ///////////////////////////////////////////////////////////////////

      private static Properties _properties = new Properties();
}

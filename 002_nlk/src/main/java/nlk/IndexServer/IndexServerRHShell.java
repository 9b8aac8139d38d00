package nlk.IndexServer;

import edu.cyverix.server.Service;
import edu.cyverix.utils.logger.LogAdmin;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.ServerId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.CMapServer;
import nlk.resio.CMapServerSettings;
import nlk.resio.PrivServer;
import nlk.resio.RemoteServer;
import nlk.serverManager.ServerListManager;
import nlk.util.ServerList;
import nlk.util.ServerRegistrar;

import org.w3c.jigsaw.daemon.ServerHandlerManager;

/**
 * Starts the index server: reads the config file, starts the project
 * manager and registers this server with the directory server.
 *
 */

public class IndexServerRHShell implements CMapServer
{

  private static String _serverIPAddr;
  private static String _serverOrg;
  private static String _serverName;
  private static String _serverHostname;
  private static int _serverPort;
  private static String _webserverPortStr;


  /**
   * args[0] must name the config file. The steps run in dependency order: settings feed the server
   * list and registration values, initServerInfo needs _remoteServer, and registration needs
   * _serverInfo.
   */
  public static void main(String[] args) throws Exception{
    // INITIALIZE THE LOGGER
    LogAdmin.getLogAdmin("indexserverconfig.txt");

    // Read the config file.
    _isServerSettings = new CMapServerSettings(args[0]);

    ServerListManager.init(_isServerSettings);

    initRegistrationParameters();

    _remoteServer = new RemoteServer(_isServerSettings);
    initServerInfo();

    _remoteServer.startProjectManager();

    // A registration failure is only printed; main still returns normally.
    try{
         registerWithDirectoryServer();
    }catch(Exception e){
           e.printStackTrace();
    }
  }



  private static void startJigsawWebServer(String[] args) {
      String classname = "nlk.IndexServer.IndexServerRHShell";
      String jigsawPath = null;
      if ( args.length == 0 ) {
          jigsawPath = "\\develop\\code\\Jigsaw\\Jigsaw"; 
      } else if ( args.length == 1 ) {
          jigsawPath = args[0];
      } else {
          System.err.println("Usage: java " + classname + "\n   or\n" + "java " + classname + " <jigsawPath>"); 
      }
      String[] jigsawArgs = new String[2];
      jigsawArgs[0] = "-root";
      jigsawArgs[1] = jigsawPath;
      System.out.println("Starting the Jigsaw server with args '" + jigsawArgs[0] + " " + jigsawArgs[1] + "'");
      ServerHandlerManager.main( jigsawArgs );
  }



  /**
    initRegistrationParameters

   */
public static void initRegistrationParameters() throws Exception
{
    String mWhereAmI="CMapServerShell::initRegistrationParameters: ";
    
    _serverIPAddr = (String)_isServerSettings.get("server.ip.address");
    
    // Without server.ip.address in the config, the local host address is used and written back so
    // later readers of the setting see it.
    if(null==_serverIPAddr) {
        _serverIPAddr = InetAddress.getLocalHost().getHostAddress();
        
        System.out.println("CMapServerShell::main: Since we didn't find an IP address for this server in the config file, we will get it from Java.");
        _isServerSettings.putTransient("server.ip.address",_serverIPAddr);    
    }
    
    System.out.println("_serverIPAddr == "+_serverIPAddr);


        // Extract some other values stored in the config file.
    _serverHostname =
             (String)_isServerSettings.get("server.hostname");
             
    // The hostname fallback is not written back into the settings.
    if(null==_serverHostname) {            
      	_serverHostname= InetAddress.getLocalHost().getHostName();
    }
    else {
    	System.out.println(mWhereAmI+
                       "Note that we found the server.hostname="+_serverHostname+" in the config file."); 
    }
    
    _serverName = (String)_isServerSettings.getRequired("server.name");
    _serverOrg  = (String)_isServerSettings.getRequired("server.org");

    // server.port is required in practice: Integer.valueOf throws NumberFormatException on a
    // missing or non-numeric value.
    _serverPort = 
        Integer.valueOf((String)(_isServerSettings.get("server.port")));
    
    _serverIdStr =
        (String)_isServerSettings.get("server.id");

    _serverId = new ServerId(_serverIdStr);

    // Grab the web server port number
    _webserverPortStr = (String)_isServerSettings.get("webserver.port");

    String slpString = (String)_isServerSettings.get("use.slp");

    if (null==slpString) {
        slpString = "false";
    }

    // Any value other than "true", in any letter case, yields false.
    _useSLP = (new Boolean(slpString)).booleanValue();

}//initRegistrationParameters
    

    /**
     * Builds the ServerInfo of this server from the names and attributes of
     * all services, and adds it to the server list.
       */
    private static void initServerInfo() throws Exception {

    // The hashtable collects the attributes of all services and is
    // passed to the ServerInfo constructor.

    Hashtable h = new java.util.Hashtable();

    Enumeration privServices =
       PrivServer.getPrivServer().getAllServices().elements();


    // Attributes of all services are merged into one table; on a key clash the later service's
    // value replaces the earlier one.
    while(privServices.hasMoreElements())   {
	    Service s = (Service)(privServices.nextElement());

        Hashtable attrhash = s.getAttributes();

        // Services that report no attributes contribute nothing.
        if(null==attrhash) { continue; }

        // keep only the serializable key/value pairs

        Enumeration e = attrhash.keys();
        while(e.hasMoreElements()) {
        Object th = e.nextElement();
        Object tobj = attrhash.get(th);

        // Only pairs where both key and value are Serializable are kept, since the table travels
        // inside ServerInfo.
        if(true==(th instanceof Serializable) &&
          true==(tobj instanceof Serializable) &&
         true==(tobj instanceof Serializable))   {
          h.put(th, tobj);
         }
        }
    }

    // Put after the service loop, so it overrides any service attribute with the same key.
    // webserver.port must be set, because Hashtable rejects a null value.
    h.put("webserverPortNumber", _webserverPortStr);

    // CREATE A SERVERINFO OBJECT AND ADD SOME BASIC INFORMATION
    _serverInfo = new ServerInfo(_serverName,
                    _serverOrg,
                                 _serverHostname,
                    _serverIPAddr,
                    _serverPort,
                                 _serverIdStr,
                    _remoteServer.getNamesOfAllServices(),
                    "indexer", h);

    // ADD THE SERVERINFO OBJECT TO THE SERVER LIST
    _serverList = ServerList.getServerList();
    _serverList.put(_serverId, _serverInfo, true);

    }


    /**
     * Needs _serverInfo, so it must run after initServerInfo.
     */
    public static void registerWithDirectoryServer() throws Exception{
      // Now call the appropriate register methods.
       ServerRegistrar.register(_serverInfo);
    }



    // A boolean that says whether or not to search for the NLK servers using SLP
    private static boolean _useSLP = false;

    /**
     * The object returned from the
     * CMapServerSettings settings file.
       */
    private static CMapServerSettings _isServerSettings;


    /**
     * The remote server holding the services of this server.
     */
    private static RemoteServer _remoteServer;

    /**
     * The id of this server, read from the config file.
     */
    public static String _serverIdStr;

    /**
     * The programmatic version of the _serverIdStr
     */
    public static ServerId _serverId;

    /**
     * The ServerInfo object about this server, which is registered
     * with the directory server.
     */
    public static ServerInfo _serverInfo;
    
    /**
     * The current list of servers
       */
    public static ServerList _serverList;

}

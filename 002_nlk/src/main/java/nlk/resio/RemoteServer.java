/*
 * Starts a resource server and exposes it over RMI, passing every remote call to a single
 * PrivServer that does the work. main reads the settings and loads the MIME mappings. It then
 * initialises the server list manager and, when use.slp is set, the SLP advertiser, before it
 * builds the RemoteServer and starts the project manager. After that it serves two servlets from
 * an embedded Jetty web server and records this server's ServerInfo in the ServerList, also
 * registering it over SLP when that is enabled. Each remote method forwards some of its arguments
 * to PrivServer and returns PrivServer's result unchanged.
 */
package nlk.resio;

import edu.cyverix.utils.Exiting;

import java.net.InetSocketAddress;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceWriter;
import nlk.base.ServerId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.cmapSrvLoc.ServerLocationManager;
import nlk.cmapSrvLoc.slp.Constants;
import nlk.exception.resio.ResioXcp;
import nlk.util.JarMappingsLoader;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.ServerList;
import nlk.util.ServerRegistrar;
import nlk.serverManager.ServerListManager;

import org.eclipse.jetty.servlet.ServletContextHandler;

public class RemoteServer extends UnicastRemoteObject implements Server {

	/**
	 * Runs the resource server with the settings of serverconfig.txt, or of
	 * the file named by the first argument, in the current folder; when
	 * use.slp is true it is advertised over SLP.
	 */
	public static void main (String[] args) throws Exception {
		// Only the first argument is read, as the settings file name; any further arguments are
		// ignored.
		CMapServerSettings settings = (args.length > 0) ? new CMapServerSettings (args[0]) : new CMapServerSettings ();
		MIMETypeFileInfoMapper.load (new JarMappingsLoader ("mappings.txt"), false);
		ServerListManager.init (settings);
		// equalsIgnoreCase gives false for a null value, so a missing use.slp entry turns SLP off,
		// while values such as TRUE or True turn it on.
		boolean useSLP = "true".equalsIgnoreCase ((String) settings.get ("use.slp"));
		if (useSLP) // the SLP agent (this server's directory agent) is up before the services look index servers up
			ServerLocationManager.getAdvertiser ();
		// The constructor stores the settings that startProjectManager reads next, so these two
		// calls must stay in this order.
		RemoteServer server = new RemoteServer (settings);
		server.startProjectManager ();
		// the web port: resources read through their URLs, and queries of the index
		org.eclipse.jetty.server.Server web = new org.eclipse.jetty.server.Server (new InetSocketAddress (
			(String) settings.get ("server.ip.address"), Integer.parseInt ((String) settings.get ("webserver.port"))));
		// The Jetty server above binds to server.ip.address and webserver.port; a non-numeric port
		// makes Integer.parseInt throw before anything is bound. Both servlet paths sit under
		// /servlet/, the same prefix the constructor puts into the web server URL it gives
		// PrivServer.
		ServletContextHandler servlets = new ServletContextHandler ();
		servlets.addServlet (SBReadResourceServlet.class, "/servlet/SBReadResourceServlet");
		servlets.addServlet (QueryServlet.class, "/servlet/QueryServlet");
		web.setHandler (servlets);
		// Any failure to start the web server propagates out of main, so the server is then never
		// entered in the ServerList or registered.
		web.start ();
		Hashtable attributes = new Hashtable ();
		// The web port is stored as the raw string from the settings, so holders of this
		// ServerInfo can reach the servlets as well as the RMI port.
		attributes.put (ServerInfo.WEBSERVER_PORT_NUMBER, settings.get ("webserver.port"));
		// The RMI port comes from server.port, and the service list is the same one
		// getNamesOfAllServices returns.
		ServerInfo info = new ServerInfo ((String) settings.get ("server.name"), (String) settings.get ("server.org"),
			(String) settings.get ("server.hostname"), (String) settings.get ("server.ip.address"),
			Integer.parseInt ((String) settings.get ("server.port")), (String) settings.get ("server.id"),
			server.getNamesOfAllServices (), Constants.SERVICE_TYPE_CMAP, attributes);
		// The server enters its own ServerList under the id from the settings, so lookups by that
		// id, like those in RequestHandler, resolve to this address and port.
		ServerList.getServerList ().put (new ServerId (info.getServerId ()), info, true);
		// Registration comes last, after the web server runs and the local record exists.
		if (useSLP)
			ServerRegistrar.register (info);
		System.out.println ("Resource server " + info.getServerName () + " runs on port " + info.getPortNumber ());
	}
	
	public RemoteServer (CMapServerSettings cmapServerSettings) throws ResioXcp, RemoteException {
		String webServerUrl;
		System.out.println("cmapServerSettings.get (webserver.port) == " + cmapServerSettings.get ("webserver.port"));
		if (cmapServerSettings.get ("webserver.port") == null) {
			Exiting.exitWithMessage ("Could not find an entry for webserver.port in the config file.");
		}
		System.out.println("cmapServerSettings.get (server.ip.address) == " + cmapServerSettings.get ("server.ip.address"));
		if (cmapServerSettings.get ("server.ip.address") == null) {
			Exiting.exitWithMessage ("Could not find an entry for server.ip.address in the config file.");
		}
		webServerUrl = "http://" + cmapServerSettings.get ("server.ip.address") + ":" + cmapServerSettings.get ("webserver.port") + "/servlet/";
    // PrivServer receives the settings directly, together with a reference to this server, so it
    // does not rely on _cmapServerSettings, which is assigned only afterwards.
    _privServer = new PrivServer (cmapServerSettings, webServerUrl, this);
		_cmapServerSettings = cmapServerSettings;
	}
	
	public void startProjectManager() throws ResioXcp {
		// Uses the settings kept by the constructor; main calls it once, right after construction.
		ProjectManager.init (_cmapServerSettings);
	}
	
	
	public ObjectId getServerId() throws ResioXcp, RemoteException {
        return _privServer.getServerId();
    }

    public ResourceInfo getRootResourceInfo (ObjectId serverId,
                                             String userId,
                                             String password)
        throws ResioXcp, RemoteException
    {
        // The ids and credentials given here are not passed on; PrivServer answers from its own
        // state.
        return _privServer.getRootResourceInfo();
    }

    public ObjectId getRootFolderId (ObjectId serverId,
                                     String userId,
                                     String password)
        throws ResioXcp, RemoteException
    {
        return _privServer.getRootFolderId();
    }

    public Vector getRootFolderTOC (ObjectId serverId,
                                    String userId,
                                    String password)
        throws ResioXcp, RemoteException
    {
        return _privServer.getRootFolderTOC();
    }

    public Vector getFolderTOC (ObjectId resourceId,
                                ObjectId thisIdIsWrong,
                                String userId,
                                String password)
        throws ResioXcp, RemoteException
    {
        // Only the second id argument, thisIdIsWrong, reaches PrivServer; resourceId is not passed
        // on.
        return _privServer.getFolderTOC (thisIdIsWrong);
    }

    public void setProjectInfo (ObjectId serverId,
                                ObjectId resourceId,
                                ResourceInfo resourceInfo,
                                String userId,
                                String password)
        throws ResioXcp, RemoteException
    {
        _privServer.setProjectInfo (resourceId, resourceInfo);
    }

    public ProjectACL getProjectACL (ObjectId serverId,
                                     ObjectId resourceId,
                                     String userId,
                                     String password)
        throws ResioXcp, RemoteException
    {
        return _privServer.getProjectACL (resourceId);
    }

    public void setProjectACL (ObjectId serverId,
                               ObjectId resourceId,
                               ProjectACL modifiedACL,
                               String userId,
                               String password,
                               Vector deletedACEs)
        throws ResioXcp, RemoteException
    {
        // The removed entries travel with the modified ACL, so PrivServer gets both the changes
        // and the deletions in one call.
        _privServer.setProjectACL (resourceId, modifiedACL, deletedACEs);
    }

    public ResourceInfo copyResource (ObjectId thisIdIsWrong,
                                      ObjectId targetFolderId,
                                      ObjectId sourceFolderId,
                                      String userId,
                                      String password,
                                      ObjectId sourceResourceId,
                                      ResourceInfo proposedNewInfo,
                                      String newName,
                                      String description,
                                      boolean mustBeVersionable)
        throws ResioXcp, RemoteException
    {
        // Of the copy arguments, only the source folder, source resource, proposed info and
        // versionable flag are passed; targetFolderId, newName and description do not reach
        // PrivServer here.
        return _privServer.copyResource (sourceFolderId, sourceResourceId, proposedNewInfo, mustBeVersionable);
    }

    public ResourceInfo moveResource (ObjectId thisIdIsWrong,
                                      ObjectId targetFolderId,
                                      ObjectId sourceFolderId,
                                      String userId,
                                      String password,
                                      ObjectId sourceResourceId,
                                      String newName,
                                      String description,
                                      boolean mustBeVersionable)
        throws ResioXcp, RemoteException
    {
        // As in copyResource, only the source folder, source resource and versionable flag are
        // forwarded; the target folder and new name are not.
        return _privServer.moveResource (sourceFolderId, sourceResourceId, mustBeVersionable);
    }

    public ResourceWriter replaceResourceInFolder (ObjectId serverId,
                                                   ObjectId folderId,
                                                   ObjectId resourceId,
                                                   ResourceInfo proposedNewInfo,
                                                   String userId,
                                                   String password)
        throws ResioXcp, RemoteException
    {
        return _privServer.replaceResourceInFolder (folderId, resourceId, proposedNewInfo);
    }

    public void deleteResourceFromFolder (ObjectId serverId,
                                          ObjectId folderId,
                                          ObjectId resourceId,
                                          String userId,
                                          String taskInfo)
        throws ResioXcp, RemoteException
    {
        _privServer.deleteResourceFromFolder (folderId, resourceId);
    }

    public ResourceInfo getResourceInfo (ObjectId thisIdIsWrong,
                                         ObjectId resourceId,
                                         ObjectId accountId,
                                         String userId,
                                         String taskInfo)
        throws ResioXcp, RemoteException
    {
        return _privServer.getResourceInfo (resourceId, accountId);
    }

    public void setResourceInfo (ObjectId serverId,
                                 ObjectId folderId,
                                 ObjectId resourceId,
                                 ResourceInfo proposedNewInfo,
                                 String userId,
                                 String taskInfo)
        throws ResioXcp, RemoteException
    {
        _privServer.setResourceInfo (folderId, resourceId, proposedNewInfo);
    }

    public Vector getResourceInfoPathToResource (ObjectId thisIdIsWrong,
                                                 ObjectId resourceId,
                                                 ObjectId accountId,
                                                 String userId,
                                                 String taskInfo)
        throws ResioXcp, RemoteException
    {
        return _privServer.getResourceInfoPathToResource (resourceId, accountId);
    }

    public ResourceReader getResourceReader (ObjectId serverId,
                                             ObjectId resourceId,
                                             ObjectId accountId,
                                             String userId,
                                             String taskInfo,
                                             String locale)
        throws ResioXcp, RemoteException
    {
        // The caller's userId is forwarded along with the resource and account ids, while locale
        // is not.
        return _privServer.getResourceReader (resourceId, accountId, userId);
    }

    public void writeResourceBytes (ObjectId folderId,
                                    ObjectId token,
                                    byte[] buffer,
                                    int offset,
                                    int length)
        throws ResioXcp, RemoteException
    {
        // The token picks the transfer to write to; buffer, offset and length pass through without
        // any range check at this level.
        _privServer.writeResourceBytes (token, buffer, offset, length);
    }

    public byte[] readResourceBytes (ObjectId folderId,
                                     ObjectId token,
                                     int length)
        throws ResioXcp, RemoteException
    {
        // This overload forwards the requested length; the overload below leaves the amount to
        // PrivServer.
        return _privServer.readResourceBytes (token, length);
    }

    public byte[] readResourceBytes (ObjectId folderId,
                                     ObjectId token)
        throws ResioXcp, RemoteException
    {
        return _privServer.readResourceBytes (token);
    }

    public void releaseResourceToken (ObjectId folderId,
                                      ObjectId token)
        throws ResioXcp, RemoteException
    {
        // The folderId is not used; the token alone identifies what is released.
        _privServer.releaseResourceToken (token);
    }

    public void addResourceInfo (ObjectId folderId,
                                 ObjectId accountId,
                                 ResourceInfo proposedNewInfo)
        throws ResioXcp, RemoteException
    {
        _privServer.addResourceInfo (accountId, proposedNewInfo);
    }

    public long getResourceLength (ObjectId serverId,
                                   ObjectId resourceId)
        throws ResioXcp, RemoteException
    {
        return _privServer.getResourceLength (resourceId);
    }

    public Vector getNamesOfAllServices() {
      // main puts this same list into the ServerInfo it registers.
      return _privServer.getNamesOfAllServices();
    }
    
    /**
     * Java runs this initializer before the constructor body, so the null never overwrites the
     * PrivServer assigned there.
     */
    private PrivServer _privServer = null;
		private CMapServerSettings _cmapServerSettings;
}

/*
 * Runs a repository server that keeps folders ("projects") and resource files on disk and serves
 * them to clients. The constructor reads numeric limits from AppSettings, builds a ConnManager and
 * a ConnHandlerThreadCache, loads a service jar, and starts a GenericTCPServer listener whose port
 * depends on isRemote(). Folder and resource operations look up projects, paths and index entries
 * through ProjectManager's static methods, save changed project metadata, and then broadcast
 * events to the registered CMapServerListener objects. Byte transfer is token based: a reader or
 * writer method registers a ResourceToken with the shared ResourceTokenManager and returns a URL
 * carrying the token id, and later calls such as readResourceBytes, writeResourceBytes and
 * addResourceInfo act on that id. The static _appSettings and _thisClass are set only by the
 * constructor, so the static accessors depend on a PrivServer having been constructed first.
 */
package nlk.resio;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.net.socket.ConnHandlerThreadCache;
import edu.cyverix.net.socket.GenericTCPServer;
import edu.cyverix.server.ConnManager;
import edu.cyverix.server.ServiceManager;
import edu.cyverix.utils.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceWriter;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.resio.ResioXcp;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.TextUtils;

/**
 * A ServiceManager whose constructor also wires up networking; the most recently constructed
 * instance is published through the static getPrivServer().
 */
public class PrivServer extends ServiceManager
{
   /**
    * When false, the TOC, reader and block-read methods print nothing extra; most other methods
    * log to standard output regardless of this flag.
    */
   private boolean _debug = false;

   //********
   // data
   //********
   private ObjectId _myServerId;
   /**
    * Created in init(); unlockResource and transferResourceLock delegate to it, and
    * getResourceLockManager exposes it to other code.
    */
   private ResourceLockManager _resourceLockManager;
   /**
    * Created in init(); getMessages and addMessage pass straight through to it, keyed by the id
    * the caller supplies.
    */
   private MessageManager _messageManager;
   
   /**
    * Each setter that stores a value casts _appSettings to CMapServerSettings, so these calls
    * throw ClassCastException if the server was built with a different AppSettings type; the value
    * goes in under the key shown, as a string.
    */
   public void setServerId(ObjectId oid) throws ResioXcp
   {
      ((CMapServerSettings)_appSettings).storeParam("server.id", oid.toString());
   }
   public void setServerLogicalName(String lname) throws ResioXcp
   {
      ((CMapServerSettings)_appSettings).storeParam("server.name", lname);
   }
   public void setServerHostName(String hname)  throws ResioXcp
   {
   }
   public void setServerPortNumber(String port)  throws ResioXcp
   {
      ((CMapServerSettings)_appSettings).storeParam("server.port", port);
   }
   public void setServerOrganization(String org) throws ResioXcp
   {
      ((CMapServerSettings)_appSettings).storeParam("server.org", org);
   }
   public void setServerOrganizationalUnit(String ou)  throws ResioXcp
   {
   }
   public void setServerCommonUnit(String unit) throws ResioXcp 
   {
   }
   public void setServerRootFolder(String root) throws ResioXcp
   {
   }
   public void setServerRootFolderACL(String acl) throws ResioXcp
   {
   }
   public void setServerWorkArea(String path) throws ResioXcp
   {
   }
   public void setServerhtmlDirectory(String path) throws ResioXcp
   {
   }
   public void setServerhtmlURL(String path) throws ResioXcp
   {
   }
   public void setDirectoryServerHostname(String name) throws ResioXcp
   {
      ((CMapServerSettings)_appSettings).storeParam("directoryserver.hostname", name);
   }
   public void setDirectoryServerPortNumber(String num) throws ResioXcp
   {
   }
   public void setDirectoryServerKeepAlive(String var) throws ResioXcp
   {
   }
   public void setWebServerPortNumber(String num) throws ResioXcp
   {
      ((CMapServerSettings)_appSettings).storeParam("webserver.port", num);
   }
   public String getServerHostName() throws ResioXcp
   {
      // Reads "server.hostname", a key that none of the setters here write, so its value comes
      // only from how the settings were loaded.
      return (String)((CMapServerSettings)_appSettings).get("server.hostname");
   }
   public String getServerPortNumber() throws ResioXcp
   {
         return (String)((CMapServerSettings)_appSettings).get("server.port");
   }
   public String getServerOrganization() throws ResioXcp
   {
      return (String)((CMapServerSettings)_appSettings).get("server.org");
   }
   public String getServerRootFolder() throws ResioXcp
   {
      return (String)((CMapServerSettings)_appSettings).get("server.rootfolder");
   }
   /**
    * Reads the same "server.rootfolder" key as getServerRootFolder but without the
    * CMapServerSettings cast, so it works with any AppSettings and declares no ResioXcp.
    */
   public String getRootFolderPath()
   {
      return (String)_appSettings.get("server.rootfolder");
   }
   public String getServerWorkArea() throws ResioXcp
   {
      return (String)((CMapServerSettings)_appSettings).get("server.workarea");

   }
   public String getServerLogicalName() throws ResioXcp
   {
      return (String)((CMapServerSettings)_appSettings).get("server.name");
   }
   public String getDirectoryServerKeepAlive() throws ResioXcp
   {
      return (String)((CMapServerSettings)_appSettings).get("directoryserver.keepalive");
   }
   public String getDirectoryServerHostname() throws ResioXcp
   {
      return (String)((CMapServerSettings)_appSettings).get("directoryserver.hostname");
   }
   public String getDirectoryServerPortNumber() throws ResioXcp
   {
      return (String)((CMapServerSettings)_appSettings).get("directoryserver.port");
   }
   public String getWebServerPortNumber() throws ResioXcp
   {
      return (String)((CMapServerSettings)_appSettings).get("webserver.port");
   }
   /**
    * Static, so this returns the settings of whichever PrivServer ran init() last, and null if
    * none has been constructed.
    */
   public static AppSettings getAppSettings()
   {
      return _appSettings;
   }
   public String getServerOrganizationalUnit() throws ResioXcp
   {
      return "getServerOrganizationUnit unimplemented";
   }
   public String getServerCommonUnit() throws ResioXcp
   {
      return "getServerCommonUnit unimplemented";
   }
   public String getServerRootFolderACL() throws ResioXcp
   {
      return "getServerRootFolderACL unimplemented";
   }
   public String getServerhtmlDirectory() throws ResioXcp
   {
      return "getServerhtmlDirectory unimplemented";
   }
   public String getServerhtmlURL() throws ResioXcp
   {
      return "getServerhtmlURL unimplemented";
   }


   /**
    * Keyed by the listener object itself, so registering the same listener twice leaves one entry;
    * notifications follow Hashtable enumeration order, not registration order.
    */
   private Hashtable _cmapServerListeners = new Hashtable();;
   /**
    * Process-wide token registry; tokens made by the reader and writer methods are later found
    * again by id in the byte-transfer and addResourceInfo methods.
    */
   private ResourceTokenManager _resourceTokenManager = ResourceTokenManager.getInstance();

   /**
    * Read only by isRemote(), which decides between the remote and the local startup branch in the
    * constructor.
    */
   private Server _server;
   /**
    * Prefix used to build the URLs handed out in resource readers and writers; a prefix that
    * starts with "file" switches both to file paths instead of servlet URLs.
    */
   private String _urlPrefix;
   /**
    * The running TCP listener; shutdown() terminates it and sets it to null.
    */
   private GenericTCPServer _connectionListener;
   private static AppSettings _appSettings;
   /**
    * Set at the start of construction, so getPrivServer() returns this instance even if a later
    * step in the constructor throws.
    */
   private static  PrivServer _thisClass;

   public PrivServer(AppSettings appSettings, String urlPrefix, Server serverImpl) throws ResioXcp
   {

      // All three arguments are required; a null fails fast before any static state is changed.
      if (appSettings == null)
         throw new NullPointerException("appSettings");
      if (urlPrefix == null)
         throw new NullPointerException("urlPrefix");
      if (serverImpl == null)
         throw new NullPointerException("server");
      _thisClass = this;

      // init() must run before the getIntValue calls below, because getIntValue reads the static
      // _appSettings that init() assigns.
      init(appSettings, urlPrefix);
      _server = serverImpl;
      ConnManager cm = new ConnManager(this);
      // getIntValue yields -1 for a missing or non-numeric key, so a bad "request.read.timeout"
      // leaves the ConnManager's own default in place and only prints a message.
      int temp = getIntValue("request.read.timeout");
      if (temp >= 0)
         cm.setRequestReadTimeout(temp);
      else
         System.out.println("request.read.timeout must be equal or greater than zero.");
      System.out.println("Request read timeout = " + cm.getRequestReadTimeout());
      temp = getIntValue("persistent.connection.lifetime");
      if (temp >= 0)
         cm.setPersistentConnectionLifetime(temp);
      else
         System.out.println("persistent.connection.lifetime must be equal or greater than zero.");
      System.out.println("Persistent connection lifetime = " + cm.getPersistentConnectionLifetime());
      ConnHandlerThreadCache cm2 = new ConnHandlerThreadCache(cm);
      // Unlike the two timeouts, a bad client limit is replaced rather than ignored: a missing key
      // gives -1, which is clamped to 1, so at most one connection handler thread is allowed.
      temp = getIntValue("concurrent.client.limit");
      if (temp <= 0)
      {
         System.out.println("concurrent.client.limit must be greater than zero.");
         temp = 1;
      }
      cm2.setThreadLimit(temp);
      System.out.println("Concurrent client limit = " + temp);
      // A missing or negative backlog becomes 0; the resulting value is the third argument to
      // whichever GenericTCPServer is created below.
      temp = getIntValue("server.socket.backlog");
      if (temp < 0)
      {
         System.out.println("server.socket.backlog must be equal or greater than zero.");
         temp = 0;
      }
      System.out.println("Server socket backlog = " + temp);

      // Remote servers load the jar named by "service.jar.name" (or the default name) and listen
      // on "server.port", falling back to 4447 when that key is absent.
      if (isRemote())
      {
         if (appSettings.get("service.jar.name") != null)
            loadServices(this, (String)appSettings.get("service.jar.name"));
         else
            loadServices(this, "cmapserverservices.jar");
         int port = 4447;
         try
         {
            String tempPort = (String)appSettings.get("server.port");
            if (tempPort != null)
            {
               // A non-numeric "server.port" throws NumberFormatException here; the catch wraps
               // it, like any listener startup failure, into ResioXcp code 50.
               port = new Integer(tempPort).intValue();
            }
            _connectionListener = new GenericTCPServer(cm2, port, temp);
            _connectionListener.start();
         }
         catch (Exception ex)
         {
            throw new ResioXcp(50,
            ResioXcp.convertToResio(ex));
         }
      }
      else
      {
         // The local branch always loads the client services jar and listens on the fixed port
         // 4448, ignoring "server.port"; the extra 1000 argument is passed to GenericTCPServer
         // unchanged.
         loadServices(this, "cmapclientservices.jar");
         try
         {
            _connectionListener = new GenericTCPServer(cm2, 4448, temp, 1000);
            _connectionListener.start();
         }
         catch (Exception ex)
         {
            throw new ResioXcp(50,
            ResioXcp.convertToResio(ex));
         }
      }
   }

   public int getPort()
   {
      // Only valid while the listener exists; after shutdown() the field is null and this
      // dereference throws NullPointerException.
      return _connectionListener.getPort();
   }

   public void shutdown()
   {
      // The null check and reset make shutdown() idempotent: a second call does nothing.
      if (_connectionListener != null)
      {
         _connectionListener.terminate();
         _connectionListener = null;
      }
   }

   private void init(AppSettings appSettings, String urlPrefix)
   throws ResioXcp
   {
      _urlPrefix = urlPrefix;
      // the program's own server gets its lasting id on its first start
      if (appSettings.get("server.id") == null)
         appSettings.put("server.id", new ObjectId().toString());
      // Parses the stored string back into an ObjectId, so on later starts the id comes from the
      // settings instead of being generated again.
      _myServerId = new ObjectId((String)appSettings.get("server.id"));
      _appSettings = appSettings;

      _resourceLockManager = new ResourceLockManager();
      _messageManager = new MessageManager();
   }

   /**
    * Returns -1 both when the key is missing (parseInt(null) throws NumberFormatException) and
    * when the text is not an integer, e.g. "abc" prints "Invalid value for key: abc" and yields
    * -1; callers treat -1 as invalid.
    */
   private int getIntValue(String key)
   {
      String tempString = "";
      int value = -1;
      try
      {
         tempString = (String)_appSettings.get(key);
         value = Integer.parseInt(tempString);
      }
      catch (NumberFormatException e)
      {
         System.out.println("Invalid value for " + key + ": " + tempString);
      }
      return value;
   }

   /**
   * Return the server's unique id.
   *
   * @return  unique id of server
   */
   public ObjectId getServerId()
   {
      return _myServerId;
   }

   /**
   * Return the id of the root-level folder
   *
   * @return the id of root folder
   */
   public ObjectId getRootFolderId() throws ResioXcp
   {
      return ProjectManager.getRootFolderId();
   }

   /**
   * Get the table of contents for root-level folder of the project manager's file-based
   * repository.
   *
   * @return  vector whose elements are ResourceInfo instances for all files in the
   *           root folder.
   * @exception  throws ResioXcp
   */
   public Vector getRootFolderTOC() throws ResioXcp
   {
      return getFolderTOC(ProjectManager.getRootFolderId());
   }

   /**
   * Return vector containing ResourceInfo records of the resources in the indicated project.
   * Records of child projects (MIME major type "x-nlk-project") get their size set to
   * the number of entries in the child project.
   *
   * @param folderId the id of the project.
   * @return  vector of ResourceInfo records.
   * @exception throws ResioXcp
   */
   public Vector getFolderTOC(ObjectId folderId) throws ResioXcp
   {
      // Builds the listing from the project's ResourceInfo enumeration; folder entries (major type
      // "x-nlk-project") have their size field overwritten with their child count before being
      // returned, so a folder holding three items reports size 3.
      String S_ME = "PrivServer:getFolderTOC: ";
      if (_debug)
      {
         System.out.println("===========================================================");
         System.out.println(S_ME + "(folder " + ProjectManager.debugFindPathname(folderId) + ")");
         System.out.println("===========================================================");
      }

      Vector v = new Vector();
      // ProjectManager.getProject throws ResioXcp for an unknown folder id, which propagates to
      // the caller unchanged.
      Enumeration e = ProjectManager.getProject(folderId).getResourceInfoRefs();
      if (!e.hasMoreElements() && _debug)
         System.out.println(S_ME + folderId + "(" + ProjectManager.debugFindPathname(folderId) +
                                            ") is an empty project.");
      
      while (e.hasMoreElements())
      {
         ResourceInfo ri = (ResourceInfo)e.nextElement();
         // Both branches add the entry; only the folder branch recomputes size, and it changes the
         // ResourceInfo object that the project enumeration handed out.
         if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
         {
            determineFolderSize(ri);
            v.addElement(ri);
         }
         else
         {
            v.addElement(ri);
         }
      }
      // Trimming drops the Vector's spare capacity before it is returned to the client.
      v.trimToSize();
      if (_debug)
         System.out.println(S_ME + "v.size() == " + v.size());
      return v;
   }

   /**
    * Counts the entries of the child project and stores the count as the ResourceInfo's size; if
    * the project lookup throws, the error is printed, the size is left as it was, and 0 is
    * returned. Callers here ignore the return value.
    */
   private int determineFolderSize(ResourceInfo ri)
   {
      int partsCount = 0;
      Project p = null;
      try
      {
         p = ProjectManager.getProject(ri.getResourceId());
      }
      catch(Exception e1)
      {
         e1.printStackTrace();
      }
      if (p != null)
      {
         // The count is taken by walking the enumeration, because no direct size accessor is used
         // on Project here.
         Enumeration e = p.getResourceInfoRefs();
         while (e.hasMoreElements())
         {
            e.nextElement();
            partsCount++;
         }
         ri.setResourceSize(partsCount);
         return partsCount;
      }
      else
      {
         System.out.println
          ("PS::determineFolderSize: Could not find a Project for folder " + ri.getResourceName() + "\n" +
           "using resourceId " + ri.getResourceId() + "\n" +         
           " THIS SHOULD NOT HAPPEN. Maybe the folder has already been deleted?");
         try
         {
             ObjectId rootFolderId = getRootFolderId();
             System.out.println("The root folder id is ostensibly " + rootFolderId.toString());
         }
         catch(Throwable t3)
         {
            t3.printStackTrace();
         }
      }     
      return partsCount;
   }

   /**
   * Checks the account against the accounts of the folder's project.
   *
   * @param folderId
   * @param userName user email address
   * @param password
   * @exception ResioXcp NO_VALID_ACCOUNT if the account and password are not one of them
   */
   public void validateAccount(ObjectId folderId, String userName, String password)
   throws ResioXcp
   {
      // Throws ResioXcp NO_VALID_ACCOUNT carrying this server's id and the folder id whenever the
      // project's authenticator returns no principal for the name and password pair.
      if (ProjectManager.getProject(folderId).getProjectAuthenticator().getValidPrincipal(userName, password) == null)
         throw new ResioXcp(ResioXcp.NO_VALID_ACCOUNT, getServerId(), folderId, null);
   }

   /**
   * Loads the indicated project and grants access if the account may read the folder.
   *
   * @param folderId id of parent folder
   * @param userName user email address
   * @param password
   */
   public boolean canAccess(ObjectId folderId, String userName, String password)
   throws ResioXcp
   {
      // The returned project is discarded; the call makes an unknown folder id fail with ResioXcp
      // before the permission check runs.
      ProjectManager.getProject(folderId);
      // The ACL manager receives a Vector of accounts, each account being a two-element Vector of
      // user name then password; access is granted when checkPermission for "read" returns
      // non-null.
      Vector account = new Vector();
      account.addElement(userName);
      account.addElement(password);
      Vector accounts = new Vector();
      accounts.addElement(account);
      return nlk.acl.CmapACLManager.checkPermission(accounts, "read", folderId) != null;
   }

   /**
   * Create a folder in a project.
   *
   * @param containerFolderId identifier of the containing folder.
   * @param newResourceInfo information which describe the folder.
   * @param projectAclInfo initial permissions on the folder.
   * @return  ResourceInfo Object which contains the ResourceInfoId for the new folder.
   * @exception throws ResioXcp
   */

   public ResourceInfo createFolder(ObjectId containerFolderId, ResourceInfo newResourceInfo, ProjectAclInfo projectAclInfo)
   throws ResioXcp
   {
      // Logs the request, rejects a name clash, then creates the project through ProjectManager
      // and notifies listeners; the returned ResourceInfo is whatever
      // ProjectManager.createProjectInFolder produces.
      String S_ME = "PS::createFolder: ";
      System.out.println(S_ME + "containerFolderId " + containerFolderId);
      System.out.println(S_ME + "That would be directory " +
                         ProjectManager.debugFindPathname(containerFolderId));
      System.out.println(S_ME + "Name of folder to be created is " + newResourceInfo.getResourceName());

      // Make sure no resource with the same name and MIME major type already
      // exists in the containing folder.
      Project containerProject = ProjectManager.getProject(containerFolderId);
      Enumeration existingResourceInfos = containerProject.getResourceInfoRefs();
      while (existingResourceInfos.hasMoreElements())
      {
         ResourceInfo existingResourceInfo = (ResourceInfo)existingResourceInfos.nextElement();
         // The clash test ignores case in the name but requires equal MIME major types, so "Docs"
         // blocks a new folder "docs", while a file named "docs" does not.
         if ((existingResourceInfo.getResourceName().equalsIgnoreCase(newResourceInfo.getResourceName())) &&
                  ((existingResourceInfo.getResourceMIMETypeRef().getMajorType()).equals(newResourceInfo.getResourceMIMETypeRef().getMajorType())))
         {
            // ResioXcp code 26 carries the id of the existing resource that caused the clash.
            throw new ResioXcp(26,
                               existingResourceInfo.getResourceId().toString());
         }          
      }

      // At this point, we have determined that the name of the folder to be created
      // does not represent a duplicate project name.
      ResourceInfo ri = null;
      try
      {
         ri = ProjectManager.createProjectInFolder(containerFolderId, newResourceInfo, projectAclInfo);
         // The notification uses the project id and resource id read from newResourceInfo after
         // createProjectInFolder has returned, not from ri.
         notifyResourceAdded(newResourceInfo.getCachedProjectId(), newResourceInfo.getResourceId());
      }
      catch (ResioXcp e)
      {
         System.out.println(S_ME + "ProjectManager.createProjectInFolder failed.");
         e.printStackTrace();
         // The failure is logged and then rethrown unchanged, so callers still see the original
         // ResioXcp code.
         throw e;
      }
      return ri;
   }

   /**
   * Delete a sub-folder.
   *
   * @param childFolderId
   * @exception ResioXcp
   */
   public void deleteFolder(ObjectId childFolderId) throws ResioXcp
   {
      String S_ME = "PS::deleteFolder: ";
      // The root check comes first, so removing the root fails with code 28 before any lookup or
      // deletion is attempted.
      ObjectId rootId = ProjectManager.getRootFolderId();
      if (childFolderId.equals(rootId))
      {
         // The root folder itself can never be deleted.
         throw new ResioXcp(28, childFolderId.toString()); 
      }
      else
      {
         // The parent id is needed for the notification, so remember it before
         // the folder is deleted.
          ObjectId parentFolderId = null;
          try
          {
            parentFolderId = ProjectManager.getParentId(childFolderId);
          }
          catch(Exception e9)
          {
             // The folder cannot be found (maybe it was already deleted), so
             // just return silently.
             return;
          }
      
         // Deletion is delegated to ProjectManager; on false the caller gets ResioXcp code 27 and
         // no listener is told anything.
         boolean success = ProjectManager.scheduleForDelete(childFolderId);
         
         if (success)
         {
             // The parent id captured earlier is used here because it cannot be looked up once the
             // folder is gone.
             notifyResourceDeleted(parentFolderId, childFolderId, true); // yes, it is a folder!
         }      
         else
         {
             throw new ResioXcp(27, childFolderId.toString());
         }

     }
   }

   private boolean scheduleForDelete(File f)
   {
      // Returns true when the directory no longer exists after the recursive delete, so a partial
      // delete reports false.
      ProjectManager.deleteFolderRecursively(f.getAbsolutePath());
      return !f.exists();
   }

   /**
   * Returns the ResourceInfo of the indicated project.
   *
   * @param folderId identifier of the project.
   * @return project's instance of ResourceInfo class
   * @exception throws ResioXcp
   */
   public ResourceInfo getProjectInfo(ObjectId folderId) throws ResioXcp
   {
      // ProjectManager.getProject throws for an unknown id, so no null check is needed before
      // dereferencing p.
      Project p = ProjectManager.getProject(folderId);
      return p.getResourceInfoRef();
   }

   /**
   * Modifies the description, name, mime-type,
   * and other attributes found in an instance of the ResourceInfo class for a project.
   *
   * @param folderId identifier of the project.
   * @param newResourceInfo modified instance of the ResourceInfo class for the project.
   * @exception throws ResioXcp
   */
   public void setProjectInfo(ObjectId folderId, ResourceInfo newResourceInfo) throws ResioXcp
   {
      Project p = ProjectManager.getProject(folderId);
      // Only the in-memory project is updated; unlike setProjectAclInfo, nothing here saves the
      // project or notifies listeners.
      p.setResourceInfoRef(newResourceInfo);
   }

   /**
   * Returns the ACL for the project.
   *
   * @param folderId identifier of the project.
   * @return project's current ACL.
   * @exception throws ResioXcp
   */
   public ProjectACL getProjectACL(ObjectId folderId) throws ResioXcp
   {
      Project p = ProjectManager.getProject(folderId);
      return p.getThisProjectACLRef();
   }

   /**
   * No longer supported; always throws a NullPointerException.
   * Use setProjectAclInfo() instead.
   *
   * @param folderId identifier of the project.
   * @param newProjectACL new ACL .
   * @param clientsToNotifyAboutProjectACLChange not used
   * @exception throws ResioXcp
   * @see setProjectAclInfo
   */
   public void setProjectACL(ObjectId folderId, ProjectACL newProjectACL,
   Vector clientsToNotifyAboutProjectACLChange) throws ResioXcp
   {
      throw new NullPointerException("PS::setProjectACL: " +
                                     "You should no longer use this function.");
   }

   /**
   * Returns the ACL info for the project.
   *
   * @param folderId identifier of the project.
   * @return ProjectACLInfo information about the ACL.
   * @throws ResioXcp
   */
   public ProjectAclInfo getProjectAclInfo(ObjectId folderId) throws ResioXcp
   {
      Project p = ProjectManager.getProject(folderId);
      return p.getProjectAclInfo();
   }

   /**
   * Updates the ACL for the project with the content of the ProjectAclInfo record and
   * saves the project.
   *
   * @param folderId identifier of the project.
   * @param newProjectAclInfo new ACL info for the project.
   * @throws ResioXcp
   *
   * @see getProjectAclInfo
   */
   public void setProjectAclInfo(ObjectId folderId, ProjectAclInfo newProjectAclInfo)
   throws ResioXcp
   {
      // The project is saved only when a pathname can be resolved for the folder, but listeners
      // are notified either way.
      System.out.println("PS::setProjectAclInfo: ");
      Project p = ProjectManager.getProject(folderId);
      p.setProjectAclInfo(newProjectAclInfo);
      String pathName = ProjectManager.debugFindPathname(folderId);
      if (pathName != null)
      {
         ProjectManager.saveProject(pathName, p, true);
      }
      notifyProjectAclModified(folderId);
      return;
   }

   /**
   * Determines the ObjectId of a resource in a project
   *
   * @param parentFolderId identifier of the project.
   * @param resourceName descriptive name of resource to be found.
   * @param resourceMIMEType MIME type of the resource to be found.
   * @return ObjectId of resourceName, or null if not found.
   * @exception throws ResioXcp
   */
   public ObjectId findResourceIdByNameAndMIMEType(ObjectId parentFolderId, String resourceName,
   MIMEType resourceMIMEType)
   throws ResioXcp
   {
      // Matching requires an exactly equal name and an equal MIMEType object, which is stricter
      // than the case-insensitive, major-type-only test in createFolder; the first match wins and
      // null means none.
      Project p = ProjectManager.getProject(parentFolderId);
      Enumeration e = p.getResourceInfoRefs();
      while (e.hasMoreElements())
      {
         ResourceInfo rri = (ResourceInfo)e.nextElement();
         if ((rri.getResourceMIMETypeRef().equals(resourceMIMEType)) &&
                  (rri.getResourceName().equals(resourceName)))
         {
            return (rri.getResourceId());
         }
      }
      return null;
   }

   /**
    * Copies in 512 KiB blocks and reports failure only by printing; the copy counts as successful
    * only if every read, write, the flush and closing the output all succeed, while a failure to
    * close the input is only printed.
    */
   private void copyFile(String pathname1, String pathname2)
   {
      String S_ME = "PS::copyFile: ";
      System.out.println(S_ME + "Copying srcPath " + TextUtils.quote(pathname1) +
                         " to dstPath " + TextUtils.quote(pathname2));
      int BUF_LEN = 512*1024; // 0.5mb 
      FileInputStream fis = null;
      FileOutputStream fos = null;
      byte[] bytes = new byte[BUF_LEN];
      boolean copied = false;
      try
      {
         fis = new FileInputStream(pathname1);
         fos = new FileOutputStream(pathname2);
         int numBytes = BUF_LEN;
         // FileInputStream.read returns -1 at end of file, so the loop copies until then; each
         // pass writes exactly the numBytes just read, so a short final block is not padded.
         while ((numBytes = fis.read(bytes, 0, BUF_LEN)) >= 0)
         {
            fos.write(bytes, 0, numBytes);
         }
         fos.flush();
         copied = true;
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      finally
      {
         try
         {
            if (fos != null)
               fos.close();
         }
         catch (IOException e)
         {
            e.printStackTrace();
            // A failed close may mean buffered bytes never reached the file, so it also marks the
            // copy as failed and leads to the cleanup below.
            copied = false;
         }
         try
         {
            if (fis != null)
               fis.close();
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
      }
      if (!copied)
      {
         // Remove the incomplete copy so that it is not taken as valid.
         new File(pathname2).delete();
         System.out.println(S_ME + "Copy from " + TextUtils.quote(pathname1) + " to " +
                            TextUtils.quote(pathname2) + " failed.");
         return;
      }
      System.out.println(S_ME + "Copy from " +TextUtils.quote(pathname1) + " to " +
                         TextUtils.quote(pathname2) + " succeeded.");
   }

   /**
   * Copies a resource from one project to another within the scope of the project manager.
   *
   * @param srcFolderId ObjectId of the resource to be copied
   * @param dstFolderId ObjectId of destination folder
   * @param copyResourceInfo ResourceInfo describing the copy
   * @param overwrite True if an existing resource in dstFolderId may be overwritten.
   * @throws ResioXcp
   */
   public ResourceInfo copyResource(ObjectId srcFolderId, ObjectId dstFolderId,
   ResourceInfo copyResourceInfo, boolean overwrite) throws ResioXcp
   {
      // The first argument is passed through as the id of the resource to copy; the notification
      // uses copyResourceInfo's id after the copy, which copyOrMoveResource replaces with the
      // overwritten resource's id when it overwrites one.
      ResourceInfo ri = copyOrMoveResource(srcFolderId, dstFolderId, copyResourceInfo, overwrite, true);
      notifyResourceAdded(dstFolderId, copyResourceInfo.getResourceId());
      return ri;
   }
   
   public ResourceInfo moveResource(ObjectId originalResourceId, ObjectId dstFolderId, 
   boolean overwrite) throws ResioXcp
   {
      // The source project id is read before the move, because afterwards the resource is indexed
      // under its new folder and its old location can no longer be looked up.
      ResourceInfo oldResourceInfo = getResourceInfo(null, originalResourceId);
      ObjectId originalProjectId = oldResourceInfo.getCachedProjectId();
      
      // The old ResourceInfo is reused as the destination record, so a moved resource keeps its
      // name, filename and, unless it overwrites, its id.
      ResourceInfo ri = copyOrMoveResource(originalResourceId, dstFolderId, oldResourceInfo, 
      overwrite, false);
      
      notifyResourceMoved(originalProjectId, dstFolderId, 
      oldResourceInfo.getResourceId());      
      
      return ri;
   }

   /**
    * Shared by copy and move: resolves source and destination paths, clears or rejects a clash in
    * the destination, moves or copies the file, checks the file is really there, adds the record
    * to the destination project and saves it, and finally rewrites the resource index.
    */
   public ResourceInfo copyOrMoveResource(ObjectId originalResourceId, ObjectId dstFolderId,
   ResourceInfo newResourceInfo, boolean overwrite, boolean copy) 
   throws ResioXcp
   {
     String S_ME = "PS::copyOrMoveResource: ";
     ObjectId srcFolderId = null;
     System.out.println(S_ME + "dstFolderId = " + dstFolderId + 
     " resourceId = " + originalResourceId + " overwrite = " + overwrite);
     
      // The source folder is always determined from the resource itself.
      srcFolderId = doubleCheckParentIdForResource(S_ME, srcFolderId, originalResourceId);
      System.out.println(S_ME + "doubleCheck returned " + srcFolderId);
      Project srcProject = ProjectManager.getProject(srcFolderId);
      ResourceInfo srcResourceInfo = getResourceInfo(null, originalResourceId);
      // The source path is built from the stored filename, while the destination path below uses
      // newResourceInfo's filename, so a copy can land under a different file name.
      String srcFolderPath = ProjectManager.findPathname(srcFolderId);
      String srcPathName = ProjectManager.makePathname(srcFolderPath, srcResourceInfo.getFilename());
      Project dstProject = ProjectManager.getProject(dstFolderId);
      String dstFolderPath = ProjectManager.findPathname(dstFolderId);
      // newResourceInfo.getFilename() --> It isn't necessarily the same!
      String dstPathName = ProjectManager.makePathname(dstFolderPath, newResourceInfo.getFilename());
      // A clash is a resource in the destination with exactly the same name and MIME type; the
      // check runs before any file is touched.
      ObjectId currentResourceId = findResourceIdByNameAndMIMEType(dstFolderId,
      newResourceInfo.getResourceName(), newResourceInfo.getResourceMIMETypeRef());
      
      if (currentResourceId != null)
      {
         if (!overwrite)
         {
            throw new ResioXcp(37,
                               newResourceInfo.getResourceName());
         }
         else
         {
            // With overwrite, the existing resource is deleted and its id handed to the new
            // record, e.g. copying over an existing "notes" whose id is X makes the copy's id X.
            deleteResourceFromFolder(dstFolderId, currentResourceId);
            newResourceInfo.setNewResourceId(currentResourceId);
         }
      }
      if (!copy)
      {
         // Move the file first, so that the metadata is only changed once the file has moved.
         if (!(new File(srcPathName)).renameTo(new File(dstPathName)))
         {
            System.out.println(S_ME + "rename failed to rename " + srcPathName + " to " +
                               dstPathName);
            throw new ResioXcp(46, dstFolderId.toString());
         }
         // Delete the source ResourceInfo from the source Project and save it.
         try
         {
            // The source record is removed and the source project saved only after the rename
            // succeeded; if the record is missing here the file has already moved and ResioXcp
            // code 39 is thrown.
            srcProject.removeResourceInfo(originalResourceId);
            ProjectManager.saveProject(srcFolderPath, srcProject, true);
         }
         catch (ItemNotFoundXcp infx)
         {
            infx.printStackTrace();
            System.out.println(S_ME + "expected to find resourceId " + originalResourceId +
                               " in folder " + ProjectManager.debugFindPathname(originalResourceId) + " so that we could delete it." +
                               "  But it couldn't be found.");
            throw new ResioXcp(39,
                               originalResourceId.toString()); 
         }
      }
      else // we are copying
      {
         // The copy takes the source's stored size instead of measuring the new file.
         newResourceInfo.setResourceSize(srcResourceInfo.getResourceSize());
         // Copy the file first too; copyFile removes a copy that failed.
         copyFile(srcPathName, dstPathName);
      }
      // Make sure the file really ended up in the destination folder.
      if (!(new File(dstPathName)).exists())
      {
         System.out.println(S_ME + "Throwing a COPY_FAILED exception!");
         throw new ResioXcp(46, dstFolderId.toString());
      }
      // Insert the ResourceInfo into the destination Project.
      try
      {
         dstProject.addResourceInfoRef(newResourceInfo);
         ProjectManager.saveProject(dstFolderPath, dstProject, true);
      }
      catch (DuplicateElementXcp dex)
      {
         dex.printStackTrace();
         System.out.println(S_ME + "ERROR: Didn't expect to find duplicate resourceId " +
                            originalResourceId + " in destination folder " + dstFolderPath);
         // A duplicate id in the destination project surfaces as ResioXcp code 0 carrying the
         // original resource id.
         throw new ResioXcp(0,
                            originalResourceId.toString());
      }
      if (!copy)
      {
         System.out.println(S_ME + " rename succeeded in renaming " + srcPathName + " to " +
                            dstPathName);
         // Only a move removes the old index entry; the entry added next maps the destination
         // record's id and name to the destination folder.
         ProjectManager.deleteResourceEntry(originalResourceId);
      }
      ProjectManager.addResourceEntry(newResourceInfo.getResourceId(), newResourceInfo.getResourceName(),
      dstFolderId);
      return newResourceInfo;
   }

   /**
   * Not implemented: only logs the request and returns null.
   *
   * @param containerFolderId identifier of the project.
   * @param newResourceInfo information about the resource to be created.
   * @param timeout requested lock duration
   * @return null
   * @exception throws ResioXcp
   */

   public LockToken createAndLockResource(ObjectId containerFolderId, ResourceInfo newResourceInfo, long timeout)
   throws ResioXcp
   {
      System.out.println("createAndLockResource" + ":" + " folderId = " + containerFolderId + " resourceInfo = "
      + newResourceInfo.getResourceName() + " lockDuration = '" + timeout + "'");
      return null;
   }

   /**
   * Deletes the indicated resource and returns a ResourceWriter for a new resource
   * that reuses its resource id.
   *
   * @param folderId
   * @param resourceId
   * @param resourceInfo
   * @return ResourceWriter
   * @exception ResioXcp
   */
   public ResourceWriter replaceResourceInFolder(ObjectId folderId, ObjectId resourceId,
   ResourceInfo resourceInfo) throws ResioXcp
   {
      // Checks that the resource exists, deletes it, then returns a writer for the new
      // ResourceInfo under the old id, so clients keep referring to the same resource id after the
      // replacement.
      String S_ME = "replaceResourceInFolder";
      System.out.println("PS::" + S_ME + "(folderId " + folderId + 
      ", resourceId " + resourceId + ")");
      
      ObjectId srcFolderId = doubleCheckParentIdForResource(S_ME, folderId, resourceId);
      // The result is discarded; the call makes a missing resource fail with ResioXcp code 39
      // before anything is deleted.
      getResourceInfo(srcFolderId, resourceId);

      deleteResourceFromFolder(srcFolderId, resourceId);
      // Assigning the old id before getResourceWriter matters because the writer rejects a
      // same-name, same-type entry only when its id differs from resourceInfo's.
      resourceInfo.setNewResourceId(resourceId);
      System.out.println("**** replaceResourceInFolder: rid:" + resourceInfo.getResourceId() + " resInfoId:" + resourceInfo.getId() );
      return getResourceWriter(srcFolderId, resourceInfo);
   }


   /**
   * Delete a resource from the folder
   *
   * @param resourceId the id of the resource to be deleted.
   * @exception ResioXcp
   */
   public void deleteResourceFromFolder(ObjectId resourceId) throws ResioXcp
   {
      // Passing null is fine because the containing folder is always looked up from the resource
      // id.
      deleteResourceFromFolder(null, resourceId);
   }

   /**
   * Delete a resource from the folder
   *
   * @param folderId the id of the folder from which the resource is to be deleted.
   * @param resourceId the id of the resource to be deleted.
   * @exception ResioXcp
   */
   public void deleteResourceFromFolder(ObjectId folderId, ObjectId resourceId)
                                   throws ResioXcp
   {
      String S_ME = "PS::deleteResourceFromFolder: ";
      System.out.println(S_ME + "(folderId " + folderId + ", resourceId " + resourceId + ")");
      // Determine for ourselves which folder contains the resource.
      folderId = doubleCheckParentIdForResource(S_ME, folderId, resourceId);    

      // Compares the resource id itself with the root id, so the root can never be removed through
      // this path either.
      if (resourceId.equals(ProjectManager.getRootFolderId()))
      {
          // The root folder itself can never be deleted.
          throw new ResioXcp(28, folderId.toString());
      }
      try
      {
        Project p = ProjectManager.getProject(folderId);
        ResourceInfo ri = null;
        try
        {
           ri = p.getResourceInfoRef(resourceId);
        }
        catch (ItemNotFoundXcp inf)
        {
           System.out.println(S_ME + "stack trace #1");
           inf.printStackTrace();
           throw new ResioXcp(39,
                              resourceId.toString());
        }
             MIMEType mt = ri.getResourceMIMETypeRef();
             // Folders take the deleteFolder path and return early; that path sends the
             // folder-deleted notification, while the plain-file path below sends none.
             if (mt.getMajorType().equals("x-nlk-project"))
             {
               // The resource is a folder, so delete the whole folder tree.
               deleteFolder(resourceId);
               return;
             }
       String pathName = ProjectManager.findPathname(folderId);
       // ResioXcp code 6 is thrown when the containing folder has no pathname on disk.
       if (pathName == null)
       {
          throw new ResioXcp(6, folderId.toString());
       }
             String filename = ri.getFilename();
             String ourFileName = ProjectManager.makePathname(pathName, filename);
             System.out.println(S_ME + "filename == " + filename);
             System.out.println(S_ME + "pathname == " + ourFileName);
            // The record is removed from the folder's project before the file is deleted, and a
            // failed file delete is only logged, not thrown.
            ProjectManager.deleteResourceInfoFromFolder(folderId, resourceId);
        System.out.println(S_ME + "calling (new File(pathname)).delete() on pathname " + ourFileName);
        boolean success = (new File(ourFileName)).delete();
        if (success)
            System.out.println(S_ME + "successfully deleted pathname " + ourFileName);
        else
        {
           System.out.println(S_ME + "failed to delete pathname " + ourFileName);
           boolean stillThere = (new File(ourFileName)).exists();
           if (stillThere)
                  System.out.println(S_ME + "apparently, however, " + ourFileName + " still exists.");
               else
                  System.out.println(S_ME + "apparently, " + ourFileName + " no longer exists.");
            }
      // The index entry is removed even if the file could not be deleted.
      ProjectManager.deleteResourceEntry(resourceId);
            System.out.println(S_ME + "Succeeded in deleting everything having to do with " + ourFileName);
         return;
      }
      catch (ResioXcp y)
      {
         // Any ResioXcp from the steps above is logged and rethrown unchanged.
         System.out.println(S_ME + "stack trace #2");
         y.printStackTrace();
         throw y;
      }
   }

   /**
   * Retrieves ResourceInfo about the root project.
   *
   * @return ResourceInfo information about the root project.
   * @exception ResioXcp
   */
   public ResourceInfo getRootResourceInfo() throws ResioXcp
   {
      // Returns the root project's own ResourceInfo with its size set to the number of direct
      // entries, e.g. 5 items in the root give size 5; that ResourceInfo object is updated in
      // place.
      ObjectId rootFolderId = ProjectManager.getRootFolderId();
      Project p = ProjectManager.getProject(rootFolderId);
      ResourceInfo ri = p.getResourceInfoRef();
      int partsCount = 0;
      Enumeration e = p.getResourceInfoRefs();
      while (e.hasMoreElements())
      {
         e.nextElement();
         partsCount++;
      }
      ri.setResourceSize(partsCount);
      return ri;
   }

   /**
   * Retrieves ResourceInfo about the indicated resource.
   *
   * @param parentId id of the containing folder
   * @param resourceId id of the resource whose information is desired.
   * @return ResourceInfo information about the resource.
   * @exception ResioXcp
   */
   public ResourceInfo getResourceInfo(ObjectId parentId, ObjectId resourceId)
                                   throws ResioXcp
   {
      String S_ME = "PS::getResourceInfo: ";
      // The parentId argument is ignored because the lookup uses only the resource id; an
      // unresolved parent is reported as ResioXcp code 39, the same code as a missing record.
      ObjectId realParent = doubleCheckParentIdForResource(S_ME, parentId, resourceId);
      if (realParent == null)
         throw new ResioXcp(39, resourceId.toString());

      Project p = ProjectManager.getProject(realParent);
      try
      {
         ResourceInfo ri = p.getResourceInfoRef(resourceId);
           MIMEType mt = ri.getResourceMIMETypeRef();
         // Folder records get their size refreshed to their child count before being returned, as
         // in getFolderTOC.
         if (mt.getMajorType().equals("x-nlk-project"))
         {
            determineFolderSize(ri);
         }
         return ri;
      }
      catch (ItemNotFoundXcp i)
      {
         System.out.println(S_ME + "Could not find a resourceInfo for resourceId " + resourceId +
                            " in folderId " + realParent);
         throw new ResioXcp(39, resourceId.toString());
      }
   }

   /**
   * Retrieves ResourceInfo about the indicated resource, looking up its containing folder.
   *
   * @param resourceId
   * @return ResourceInfo
   * @exception ResioXcp
   */
   public ResourceInfo getResourceInfo(ObjectId resourceId) throws ResioXcp
   {
      // Does the same as the two-argument overload but calls ProjectManager.getParentId directly,
      // with the same null check and the same code 39 for a missing record.
      ObjectId parentId = ProjectManager.getParentId(resourceId);
      if (parentId == null)
         throw new ResioXcp(39, resourceId.toString());

      Project p = ProjectManager.getProject(parentId);
      try
      {
         ResourceInfo ri = p.getResourceInfoRef(resourceId);
         if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
         {
            determineFolderSize(ri);
         }
         return ri;
      }
      catch (ItemNotFoundXcp i)
      {
         throw new ResioXcp(39, resourceId.toString());
      }
   }

   /**
   * Updates the ResourceInfo describing an existing resource, renaming its file
   * if the filename changes.
   *
   * @param containerFolderId id of the containing folder
   * @param resourceId id of the resource
   * @param newResourceInfo new resourceInfo to associate with the given resource
   * @throws ResioXcp
   * @see getResourceInfo
   */
   public void setResourceInfo(ObjectId containerFolderId, ObjectId resourceId,
   ResourceInfo newResourceInfo)
   throws ResioXcp
   {
      // Replaces a resource's record, renaming its file on disk first when the derived filename
      // changes, then updates the resource index, saves the project and notifies listeners.
      String S_ME = "PS::setResourceInfo: ";
      System.out.println(S_ME + "folderId==" + containerFolderId + ", resourceId==" + resourceId);
      // The caller's folder id is not used; the real containing folder comes from the resource id.
      ObjectId realContainingFolder = doubleCheckParentIdForResource(S_ME, containerFolderId, resourceId);
      String pathName = ProjectManager.findPathname(realContainingFolder);
      if (pathName == null)
      {
         throw new ResioXcp(6, realContainingFolder.toString());
      }
      Project p = ProjectManager.getProject(realContainingFolder);
      // Both the missing-path and null-project cases report ResioXcp code 6 with the folder id.
      if (p == null)
      {
         throw new ResioXcp (6, realContainingFolder.toString());
      }
      ResourceInfo oldResourceInfo = null;
      try
      {
         oldResourceInfo = p.getResourceInfoRef(resourceId);
         boolean currentInfoIsForProject = oldResourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project");
         boolean newInfoIsForProject = newResourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project");
         System.out.println(S_ME + "currentResourceInfo == " + oldResourceInfo);
         System.out.println(S_ME + "newResourceInfo == " + newResourceInfo);
         System.out.println(S_ME + "currentResourceInfo.getResourceName() == " + oldResourceInfo.getResourceName());
         System.out.println(S_ME + "newResourceInfo.getResourceName() == " + newResourceInfo.getResourceName());
         System.out.println(S_ME + "currentResourceInfo.getResourceDescription() == " +
                            oldResourceInfo.getResourceDescription());
         System.out.println(S_ME + "newResourceInfo.getResourceDescription() == " +
                            newResourceInfo.getResourceDescription());
         // Folders are named by their resource name; other resources by name plus
         // the file extension of their MIME type.
         ResourceInfo newRI = newResourceInfo;
         String currentFilename = null;
         String newFilename = null;
         if (currentInfoIsForProject)
         {
            currentFilename = oldResourceInfo.getResourceName();
         }
         else
         {
            currentFilename = oldResourceInfo.getFilename();
         }
         if (newInfoIsForProject)
         {
            newFilename = newResourceInfo.getResourceName();
         }
         else
         {
            // A file's name is its resource name plus the extension MIMETypeFileInfoMapper gives
            // for the MIME type, e.g. "notes" with a mapped ".txt" becomes "notes.txt"; a folder's
            // name is the bare resource name.
            newFilename = newResourceInfo.getResourceName() +
                          MIMETypeFileInfoMapper.getFileExtension(newResourceInfo.getResourceMIMETypeRef());
         }
         System.out.println("SetResourceInfo: currentFilename == " + currentFilename +
                            " newFilename == " + newFilename);
         // The comparison is case sensitive, so changing only the letter case of a name still
         // triggers ProjectManager.rename.
         if (!currentFilename.equals(newFilename))
         {
            ProjectManager.rename(p, realContainingFolder, resourceId, newRI,
                                  currentFilename, newFilename);
         }
         else
         {
            System.out.println("SetResourceInfo: No need to change the filename.");
         }

         // Removing and re-adding swaps the stored record for newRI, whose filename is set to the
         // derived name first so that the stored filename matches the file on disk.
         p.removeResourceInfo(resourceId);
         newRI.setFilename(newFilename);
         p.addResourceInfoRef(newRI);
         // Unlike addResourceInfo, which indexes by resource name, this index entry records the
         // derived filename.
         ProjectManager.deleteResourceEntry(resourceId);
         ProjectManager.addResourceEntry(resourceId, newFilename, realContainingFolder);
         ProjectManager.saveProject(pathName, p, true); // on disk
         notifyResourceInfoChanged(realContainingFolder, resourceId);
         return;
      }
      catch (ItemNotFoundXcp infx)
      {
         throw new ResioXcp(39,
                            resourceId.toString());
      }
      catch (DuplicateElementXcp dex) // thrown by addResourceInfoRef()
      {
         // DuplicateElementXcp from the re-add is reported as ResioXcp code 0.
         throw new ResioXcp(0,
                            resourceId.toString());
      }
   }

   /**
    * Renames a folder in place: the folder's resource name serves as its filename, the call
    * returns early when the new name equals the old one, and otherwise the directory is renamed
    * and the existing record is updated.
    */
   public void renameFolder (ObjectId childFolderId, String newFolderName) throws ResioXcp
   {
       String S_ME = "PS::renameFolder: ";
      System.out.println(S_ME + "childFolderId==" + childFolderId + " newFolderName = '" + newFolderName + "'");
     ObjectId realContainingFolder = doubleCheckParentIdForResource(S_ME, null, childFolderId);
      String pathName = ProjectManager.findPathname(realContainingFolder);
      if (pathName == null)
      {
         throw new ResioXcp(6, realContainingFolder.toString());
      }
      Project p = ProjectManager.getProject(realContainingFolder);
      if (p == null)
      {
         throw new ResioXcp (6, realContainingFolder.toString());
      }
      ResourceInfo oldResourceInfo = null;
      try
      {
         oldResourceInfo = p.getResourceInfoRef(childFolderId);
             int i = 1;
             int j = 1; 
         System.out.println(S_ME + "currentResourceInfo == " + oldResourceInfo);
         System.out.println(S_ME + "currentResourceInfo.getResourceName() == " + oldResourceInfo.getResourceName());
         System.out.println(S_ME + "currentResourceInfo.getResourceDescription() == " +
                            oldResourceInfo.getResourceDescription());
         String currentFilename = oldResourceInfo.getResourceName();
         String newFilename = newFolderName;
         if (currentFilename.equals(newFilename))
         {
             System.out.println(S_ME + "No need to change the folder name.");
             return;
         }
          
        // The directory is renamed on disk before the record changes, so if rename throws the
        // stored metadata still describes the old name.
        ProjectManager.rename(p, realContainingFolder, childFolderId,
                              oldResourceInfo, currentFilename, newFilename);

        // The record held by the project is changed in place instead of being removed and
        // re-added, and the resource index entry is left as it was.
        oldResourceInfo.setFilename(newFilename);
        oldResourceInfo.setResourceName(newFolderName);
        ProjectManager.saveProject(pathName, p, true); // on disk
        notifyResourceInfoChanged(realContainingFolder, childFolderId);
        return;
      }
      catch (ItemNotFoundXcp infx)
      {
         throw new ResioXcp(39,
                            childFolderId.toString());
      }

   }
   /**
   * Removes the indicated lock.
   *
   * @param lockToken current instance of a lockToken
   * @exception throws ResioXcp
   */
   public void unlockResource(LockToken lockToken) throws ResioXcp
   {
      // Both lock methods reject null arguments with NullPointerException before delegating to the
      // lock manager.
      if (lockToken == null)
         throw new NullPointerException("lockToken");
      _resourceLockManager.removeLock(lockToken);

   }

   /**
   * Transfers the indicated lock to another client.
   *
   * @param lockToken current instance of a lockToken
   * @param newClientId new client for the lockToken
   * @exception throws ResioXcp
   */
   public void transferResourceLock(LockToken lockToken, ObjectId newClientId)
   throws ResioXcp
   {
      if (lockToken == null)
         throw new NullPointerException("lockToken");
      if (newClientId == null)
         throw new NullPointerException("newClientId");
      _resourceLockManager.transferLock(lockToken, newClientId);
   }

   public Hashtable getServerIdx()
   {
      // These three pass ProjectManager's index tables straight through.
      return ProjectManager.getServerIdx();
   }

   public Hashtable getIndexedDirs()
   {
      return ProjectManager.getIndexedDirs();
   }

   public Hashtable getIndexedElements()
   {
      return ProjectManager.getIndexedElements();
   }
   
   /**
   * @param folderId current instance of folder unique to the client object
   * @param resourceId not used
   * @return vector with the pathname of the folder names to the folder.
   * @exception throws ResioXcp
   */
   public Vector getFolderPathToResource(ObjectId folderId, ObjectId resourceId)
   throws ResioXcp
   {
      String S_ME = "PS::getFolderPathToResource";
      // Only folderId is used; resourceId is accepted for the interface and ignored.
      if (folderId==null)
      {
         System.out.println(S_ME + ": " + 
                            "folderId can't be null yet. Throw NullPointerException.");
         throw new NullPointerException(S_ME + ": " + "folderId");
      }
      return ProjectManager.getPathSequence(folderId);
   }

   /**
   * @param folderId current instance of folder unique to the client object
   * @param resourceId not used
   * @return vector with the path of the folder ids to the folder.
   * @exception throws ResioXcp
   */
   public Vector getFolderIdPathToResource(ObjectId folderId, ObjectId resourceId)
                                      throws ResioXcp
   {
      String S_ME = "PS::getFolderIdPathToResource";


      if (folderId==null)
      {
         System.out.println(S_ME + ": " +
                            "folderId can't be null yet. Throw NullPointerException.");
         throw new NullPointerException(S_ME + ": " + "folderId");
      }
       return ProjectManager.getIdPathSequence(folderId);
   }

   /**
   * @param folderId current instance of folder unique to the client object
   * @param resourceId current instance of a resource id
   * @return vector of resourceInfos leading to the indicated resource.
   * @exception throws ResioXcp
   */
   public Vector getResourceInfoPathToResource(ObjectId folderId, ObjectId resourceId)
         throws ResioXcp
   {
      // folderId is being ignored!!
      String S_ME = "getResourceInfoPathToResource ";
      // Only the resource id decides the path; S_ME is never used.
      return ProjectManager.getResourceInfoPathToResource(resourceId);
   }

   /**
   * @param folderId current instance of folder unique to the client object
   * @param resourceId current instance of a resource id
   * @return vector of knowledge model names leading to the resource.
   * @exception throws ResioXcp
   */
   public Vector getKnowledgeModelPathToResource(ObjectId folderId, ObjectId resourceId)
                                            throws ResioXcp
   {
      String S_ME = "getKnowledgeModelPathToResource ";
      // Keeps only path entries that are folders with minor type "x-nlk-knowledgemodel", e.g. a
      // path of root folder, model folder "Biology" and the map itself yields ["Biology"].
      Vector resourceInfoPath = getResourceInfoPathToResource(folderId, resourceId);
      int size = resourceInfoPath.size();
      Vector v = new Vector();
      for (int i = 0; i<size; i++)
      {
         ResourceInfo ri = (ResourceInfo)resourceInfoPath.elementAt(i);
         if ((ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) &&
                  (ri.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel")))
         {
            v.addElement(ri.getResourceName());
         }
      }
      return v;
   }

   public ResourceWriter getResourceWriter(ObjectId writingToFolder, ResourceInfo resourceInfo)
   throws ResioXcp
   {
      // An empty part name is later turned into "cmap" by the reader path; the writer passes it to
      // the token unchanged.
      return getResourceWriter(writingToFolder, resourceInfo, "");
   }

   public ResourceReader getResourceReader(ObjectId folderId, ObjectId resourceId) throws ResioXcp
   {
      return getResourceReader(folderId, resourceId, "");
   }
   public ResourceReader getResourceReader(ObjectId folderId, ObjectId resourceId, String partName) throws ResioXcp
   {
      // Defaults to servlet-style URLs unless the URL prefix itself starts with "file".
      return getResourceReader(folderId, resourceId, partName, false);
   }

   /**
    * Returns a reader for the requested part and also creates one reader, and one token, for every
    * zip entry of the resource, then gives all of those tokens one shared map from part name to
    * token id.
    */
   public ResourceReader getResourceReader(ObjectId folderId, ObjectId resourceId,
             String partName, boolean useFilePath) throws ResioXcp
   {
      String S_ME = "PS::getResourceReader: ";
      if (_debug)
         System.out.println(S_ME + " folderId = " + folderId + " resourceId = " +
            resourceId + " partname = '" + partName + "'");
      
      // An empty part name denotes the principal "cmap" part.
      if (isPrincipalPartName(partName))
      {
         // A null part name is left null, since isPrincipalPartName returns false for null, and
         // then no part map is attached to the principal token.
         if (partName.equals(""))
            partName = "cmap";
      }

      ResourceReader principalRR = getResourcePartReader(folderId, resourceId, partName, useFilePath);

      Hashtable references = new Hashtable();
      // The secondary readers are filled into this table below.
      principalRR.putSecondaryResourceReaders(references);
     
      // getResourceParts returns an empty table when the resource file is not a readable zip, in
      // which case only the principal reader and its token exist.
      Hashtable partsTable = getResourceParts(resourceId);
      Enumeration e = partsTable.keys();
      while (e.hasMoreElements())
      {
         String secondaryPartName = (String)e.nextElement();
         ResourceReader secondaryResourceReader = 
          getResourcePartReader(folderId, resourceId, secondaryPartName, useFilePath);
         if (_debug)
            System.out.println(S_ME + "Putting secondary resource reader for part name '" + 
            secondaryPartName + "'");
         references.put(secondaryPartName, secondaryResourceReader);
      }           
      
      // Give every token involved a shared map from part names to token ids.
      Hashtable partNamesToTokens = new Hashtable();
      ObjectId principalTokenId = 
       principalRR.getTokenId(); 
      // The same Hashtable instance goes to every token, e.g. parts "cmap" and "img" give a map
      // with both names and their token ids, shared by all tokens; a zip entry named like partName
      // replaces the principal's entry when the loop below adds it.
      if (partName != null)
      {
         partNamesToTokens.put(partName,  principalTokenId);
         ResourceToken principalResourceToken = 
         _resourceTokenManager.getToken(principalTokenId);
         if (principalResourceToken == null)
            System.out.println(S_ME + "No resourceToken was found for principalTokenId " +
             principalTokenId);
         principalResourceToken.setPartNamesMap(partNamesToTokens);
      }
      Enumeration e3 = partsTable.keys();
      while (e3.hasMoreElements())
      {
         String secondaryPartName = (String)e3.nextElement();
         ResourceReader secondaryRR = (ResourceReader)references.get(secondaryPartName);
         if (secondaryRR == null)
            System.out.println(S_ME + "secondaryRR == null for secondaryPartName " +
             secondaryPartName);
         partNamesToTokens.put(secondaryPartName, secondaryRR.getTokenId());
         ObjectId secondaryTokenId = secondaryRR.getTokenId();
         ResourceToken secondaryResourceToken = 
          _resourceTokenManager.getToken(secondaryTokenId);
         if (secondaryResourceToken == null)
            System.out.println(S_ME + "No resourceToken was found for secondaryTokenId " +
             secondaryTokenId);
         secondaryResourceToken.setPartNamesMap(partNamesToTokens);
      }      
      return principalRR;
   }
   
   /**
    * Creates a new token on every call for the resource file in its real folder, then wraps the
    * token id and a URL in an SBResourceReader; the part name is stored on the token and reader,
    * while the path is that of the whole resource file.
    */
   public ResourceReader getResourcePartReader(ObjectId folderId, ObjectId resourceId,
                                   String partName, boolean useFilePath)
                                   throws ResioXcp
   {
      String S_ME = "PS::getResourcePartReader: ";
      if (_debug)
         System.out.println(S_ME + " folderId = " + folderId + " resourceId = " +
         resourceId + " partname = '" + partName + "'");
      ObjectId realParent = doubleCheckParentIdForResource(S_ME, folderId, resourceId);
      Project p = ProjectManager.getProject(realParent);
      ResourceInfo ri = null;
      try
      {
         ri = p.getResourceInfoRef(resourceId);
      }
      catch (ItemNotFoundXcp inf)
      {
         System.out.println(S_ME + "stack trace #1");
         inf.printStackTrace();
         throw new ResioXcp(39,
                            resourceId.toString());
      }
      String pathName = ProjectManager.findPathname(realParent);
      if (pathName == null)
      {
         throw new ResioXcp(6, realParent.toString());
      }

      // The path is the folder's directory joined with the stored filename from the ResourceInfo
      // record.
      pathName = ProjectManager.makePathname(pathName, ri.getFilename());
      ResourceToken rt = _resourceTokenManager.createToken(partName, pathName, realParent, resourceId, ri);
      ObjectId tokenId = rt.getId();
      String usablePath = "";
      String servletPath = "SBReadResourceServlet";
      // A file URL is used when the caller asks for it or the prefix starts with "file"; otherwise
      // the URL is the prefix followed by "SBReadResourceServlet?tokenId=" and the token id, so
      // the prefix must end where the servlet name begins.
      if (useFilePath || _urlPrefix.startsWith("file"))
         usablePath = "file:///" + pathName;
      else
         usablePath = _urlPrefix + servletPath + "?tokenId=" + 
         tokenId.toString();
      SBResourceReader rr = 
        new SBResourceReader(usablePath, tokenId, 
             _myServerId, realParent, ri, partName);
      if (_debug)
         System.out.println(S_ME + "returning ResourceReader containing URL " + usablePath);
      return rr;
   }

   /**
   * Do a block of writing to an indicated token.
   *
   * @param clientId id of the resource token to write to.
   * @param buffer bytes to write
   * @param off offset into buffer
   * @param len number of bytes to write
   * @exception throws ResioXcp
   */
   public void writeResourceBytes(ObjectId clientId, byte [] buffer, int off, int len)
                  throws ResioXcp
   {
      // A negative length is rejected, while zero is accepted and writes nothing; the bytes go to
      // the token's own output stream, and nothing here flushes or closes it.
      if (len < 0)
      {
         throw new IllegalArgumentException("len == "+ len);
      }
      String S_Me = "PS::writeResourceBytes: ";
      System.out.println(S_Me + "Attempting to write " + len + " bytes.");
      ResourceToken rt = _resourceTokenManager.getToken(clientId);
      if (rt == null)
      {
         // ResioXcp code 42 marks an unknown token id; codes 43 mark a missing stream or a failed
         // write, carrying the token's pathname.
         throw new ResioXcp(42, "WRITE");
      }
      OutputStream out = rt.getOutputStream();
      if (out == null)
      {
         System.out.println(S_Me + "the token is valid but we could not open the OutputStream.");
         throw new ResioXcp(43, rt.getPathname());
      }
      try
      {
         out.write(buffer, off, len);
      }
      catch (IOException e)
      {
         e.printStackTrace();
         throw new ResioXcp(43,
                            rt.getPathname());
      }
   System.out.println(S_Me + "Successfully wrote " + len + " bytes.");

   }

   public void releaseResourceToken (ObjectId tokenId) throws ResioXcp
   {
	  // Drops the token from the shared registry; addResourceInfo also calls this once a written
	  // resource is registered.
	  _resourceTokenManager.releaseToken(tokenId);
   }
   
   /**
   * Allow a reader to decide how many bytes they need to read at a time -- 
   * each request will invoke the creation of a new byte[].
   */
   public byte[] readResourceBytes(ObjectId clientId, int numBytesToRead) throws ResioXcp
   {
      String S_Me = "PS::readResourceBytes: ";
      // Zero or negative block sizes are rejected before the token lookup.
      if (numBytesToRead <= 0)
      {
         System.out.println(S_Me + "invalid argument len == " + numBytesToRead);
         throw new IllegalArgumentException("len == "+ numBytesToRead);
      }
      ResourceToken rt = _resourceTokenManager.getToken(clientId);
      if (rt == null)
      {
         System.out.println(S_Me + "Couldn't find resource token for token ID " +
         clientId);
         throw new ResioXcp(42, "READ");
      }      
      InputStream in = rt.getInputStream();
      if (in == null)
      {
         System.out.println(S_Me + "The InputStream is null on ResourceToken " +
         clientId + "; returning null.");        
         return null;
      }
      byte [] bytes = new byte[numBytesToRead];
      int numBytesRead = 0; // within this read
      int bytesSoFar = 0;
      // read a block of arbitrary size out of the rt
      try
      {
         // The loop keeps reading until the block is full or the stream ends, because a single
         // read may return fewer bytes than asked.
         while ((bytesSoFar < numBytesToRead) && (numBytesRead = 
          in.read(bytes, bytesSoFar, numBytesToRead - bytesSoFar)) != -1)
         {
            bytesSoFar += numBytesRead;
         }
      }
      catch (IOException e)
      {
         e.printStackTrace();
         System.out.println(S_Me + "Failed to read entire file: " + rt.getPathname());
         System.out.println(S_Me + "Failed to read " + numBytesToRead + " bytes from token " +
         rt.toString());
         throw new ResioXcp(44,
          "File: " + rt.getPathname() + ": " + GenericXcp.getGenericStackTrace(e));
       }
       
      // Null signals end of data to callers, e.g. a 2500-byte file read in 1000-byte blocks
      // returns 1000, 1000, a 500-byte array, then null.
      if (bytesSoFar <= 0)
      {
         if (_debug)
            System.out.println(S_Me + "Only read " + bytesSoFar + " bytes; so returning null.");
         return null;
      }
      else if (bytesSoFar < numBytesToRead)
      {
         if (_debug)
         {
            System.out.println(S_Me + "Just read " + bytesSoFar + " bytes, " +
            "which is less than " + numBytesToRead + " so we first copy the bytes to a new " + 
            "array and then return it.");
         }
         // The final short block is copied to an exactly sized array so the caller can use its
         // length as the byte count.
         byte[] shortBuffer = new byte[bytesSoFar];
         System.arraycopy(bytes, 0, shortBuffer, 0, bytesSoFar);
         return shortBuffer;
      }
      else
      {
         if (_debug)
         {
            System.out.println(S_Me + "Just read exactly " + bytesSoFar + " bytes, " +
            "which should be equal to " + numBytesToRead + "; returning the array.");
         }
         return bytes;
      }
   }
   
   /**
    * Reads from the token's stream position until the block reader returns null, in 512 KiB
    * blocks, e.g. a 1.2 MB file arrives as two full blocks and a shorter one; a token without an
    * input stream yields an empty array.
    */
   public byte[] readResourceBytes(ObjectId clientId) throws ResioXcp
   {
      String S_Me = "PS::readResourceBytes: ";
      ByteArrayOutputStream bytesSoFar = new ByteArrayOutputStream();
      // Read the whole resource in blocks until no more bytes are returned.
      int NUM_BYTES_PER_READ = 512*1024;
      byte[] storedBytes = null;
      while ((storedBytes = readResourceBytes(clientId, NUM_BYTES_PER_READ)) != null)
      {
         if (_debug)
            System.out.println(S_Me + "writing " + storedBytes.length + " bytes to byte array.");
         bytesSoFar.write(storedBytes, 0, storedBytes.length);
      }
      if (_debug)
          System.out.println(S_Me + "returning byte array to client.");
      return bytesSoFar.toByteArray();
   }

   public byte[] readResourceBytes(ObjectId clientId, int startIdx,int numBytesToRead) throws ResioXcp
   {
      String S_Me = "PS::readResourceBytes: ";
      if (_debug)
         System.out.println(S_Me + "range = " + startIdx + "-" + numBytesToRead);
      // Zero or negative lengths and negative start offsets are rejected with
      // IllegalArgumentException.
      if ((numBytesToRead <= 0) || (startIdx < 0))
      {
         System.out.println(S_Me + "invalid byte range: start=" + startIdx + " numBytes=" + 
          numBytesToRead);
         throw new IllegalArgumentException
          ("startIdx=" + startIdx + " numBytes="+ numBytesToRead);
      }
      ResourceToken rt = _resourceTokenManager.getToken(clientId);
      if (rt == null)
      {
         System.out.println(S_Me + "Couldn't find resource token for token ID " +
         clientId);
         throw new ResioXcp(42, "READ");
      }      
      InputStream in = rt.getInputStream();
      if (in == null)
      {
         System.out.println(S_Me + "The InputStream is null on ResourceToken " +
          clientId + "; returning null.");            
         return null;
      }
      byte [] bytes = new byte[numBytesToRead];
      int numBytesRead = 0; // within this read
      int bytesSoFar = 0;
      // read a block of arbitrary size out of the rt
      try
      {
         // InputStream.skip may skip fewer bytes than asked, so it is repeated; a return of zero
         // or less ends skipping early, and the read below then returns what is left, or null at
         // end.
         long toSkip = startIdx;
         while (toSkip > 0)
         {
            long skipped = in.skip(toSkip);
            if (skipped <= 0)
               break;
            toSkip -= skipped;
         }
         // The skip starts from the stream's current position, e.g. start 100 and length 50 on a
         // fresh 120-byte stream return a 20-byte array.
         while ((bytesSoFar < numBytesToRead) && (numBytesRead = 
          in.read(bytes, bytesSoFar, numBytesToRead - bytesSoFar)) != -1)
         {
            bytesSoFar += numBytesRead;
         }
      }
      catch (IOException e)
      {
         e.printStackTrace();
         System.out.println(S_Me + "Failed to read entire file: " + rt.getPathname());
         System.out.println(S_Me + "Failed to read " + numBytesToRead + " bytes from token " +
         rt.toString());
         throw new ResioXcp(44,
          "File: " + rt.getPathname() + ": " + GenericXcp.getGenericStackTrace(e));
       }
      if (bytesSoFar <= 0)
      {
         if (_debug)
            System.out.println(S_Me + "Only read " + bytesSoFar + " bytes; so returning null.");
         return null;
      }
      else if (bytesSoFar < numBytesToRead)
      {
         if (_debug)
         {
            System.out.println(S_Me + "Just read " + bytesSoFar + " bytes, " +
            "which is less than " + numBytesToRead + " so we first copy the bytes to a new " + 
            "array and then return it.");
         }
         byte[] shortBuffer = new byte[bytesSoFar];
         System.arraycopy(bytes, 0, shortBuffer, 0, bytesSoFar);
         return shortBuffer;        
      }
      else
      {
         if (_debug)
         {
            System.out.println(S_Me + "Just read exactly " + bytesSoFar + " bytes, " +
            "which should be equal to " + numBytesToRead + "; returning the array.");
         }
         return bytes;
      }
   }

   // Registers the ResourceInfo in the folder of the token, releases the token
   // and notifies the listeners.
   public void addResourceInfo(ObjectId clientId, ResourceInfo ri)
   throws ResioXcp
   {
      // The id argument is a token id; the folder comes from the token, not from the ResourceInfo.
      if (clientId == null)
         throw new NullPointerException("tokenId");
      if (ri == null)
         throw new NullPointerException("resourceInfo");
      ResourceToken rt = _resourceTokenManager.getToken(clientId);
      if (rt == null)
      {
         throw new ResioXcp(42, "addResourceInfo");
      }
      else
      {
         ObjectId containerFolderId = rt.getFolderId();
         ProjectManager.addResourceInfoToFolder(containerFolderId, ri);
         // Deleting the index entry before adding it keeps one entry per resource id when an
         // existing resource is written again.
         ProjectManager.deleteResourceEntry(ri.getResourceId());
         ProjectManager.addResourceEntry(ri.getResourceId(), ri.getResourceName(), containerFolderId);
         // The token is released before listeners hear of the addition, so the same token id
         // cannot be used again afterwards.
         releaseResourceToken(clientId);      
         notifyResourceAdded(containerFolderId, ri.getResourceId());
      }
   }


   public long getResourceLength(ObjectId clientId) throws ResioXcp
   {
      if (clientId == null)
         throw new NullPointerException("tokenId");
      ResourceToken rt = _resourceTokenManager.getToken(clientId);
      if (rt == null)
      {
         throw new ResioXcp(42, "getResourceLength");
      }
      else
      {
          // Length comes from the token, so it describes the file behind the token rather than any
          // byte counts from earlier writes.
          return rt.getResourceLength();
      }
   }   

   public ResourceToken getResourceToken(ObjectId clientId) throws ResioXcp
   {
      if (clientId == null)
         throw new NullPointerException("tokenId");
      ResourceToken rt = _resourceTokenManager.getToken(clientId);
      if (rt == null)
      {
         throw new ResioXcp(42, "getResourceInfo");
      }
      else
      {
         return rt;
      }
   }
   // Creates a new token for the same resource part as the given token.
   public ObjectId cloneToken (ResourceToken rt) throws ResioXcp
   {
      // Returns only the new token's id; the original token stays registered until released.
      return _resourceTokenManager.createToken(rt.getOriginalPartName(), 
             rt.getPathname(), rt.getFolderId(), rt.getResourceId(), 
             rt.getResourceInfo()).getId();
   }

   // The parent id passed by the client is not trusted; the real parent is
   // looked up from the resource id.
   private ObjectId doubleCheckParentIdForResource (String S_ME, ObjectId sbParentId,
        ObjectId resourceId) throws ResioXcp
   {
      // Because the result comes from the resource id alone, callers may pass null as the folder
      // id, as deleteResourceFromFolder(ObjectId) and readAllResources do.
      return ProjectManager.getParentId(resourceId);
   }

   /**
    * Prepares a write: validates the name, rejects a different resource with the same name and
    * type, stamps dates, creates a token for the target file and returns a writer carrying a file
    * path or servlet URL.
    */
   public ResourceWriter getResourceWriter(ObjectId writingToFolder, ResourceInfo resourceInfo,
          String partName)
   throws ResioXcp
   {
      String S_ME = "getResourceWriter";
      System.out.println("PS::" + S_ME + "(folderId " + writingToFolder + ", resourceId " + 
        resourceInfo.getResourceId() + ", partName '" + partName + "'" + ")");
      ObjectId resId = resourceInfo.getResourceId();
      String pathnameForInitialResId = ProjectManager.debugFindPathname(resId);
      System.out.println("resourceId " + resId + " maps to pathname " + pathnameForInitialResId);
      // The target folder is derived from resourceInfo's id, so the id must already be known to
      // ProjectManager's index for the parent lookup.
      ObjectId realParent = doubleCheckParentIdForResource(S_ME, writingToFolder, resId);

      String resourceName = resourceInfo.getResourceName();
      // ResioXcp code 35 marks a ResourceInfo without a name.
      if (resourceName == null)
         throw new ResioXcp(35, realParent.toString());

      // Check whether the resource already exists in the folder.
      Enumeration en = ProjectManager.getProject(realParent).getResourceInfoRefs();
      int matchFound = 0;
      while (en.hasMoreElements())
      {
         ResourceInfo ri = (ResourceInfo)en.nextElement();
         // Names match case-insensitively but MIME types must be equal; a match with the same id
         // means the write replaces an existing resource.
         if (ri.getResourceName().equalsIgnoreCase(resourceName) &&
                ri.getResourceMIMETypeRef().equals(resourceInfo.getResourceMIMETypeRef()))
         {
            if (!ri.getResourceId().equals(resourceInfo.getResourceId()))
            {
               // Another resource with the same name and MIME type exists.
               throw new ResioXcp(37, ri.getResourceId().toString());
            }
            else
            {
               // We have found a resourceInfo having the same ObjectId
               matchFound = 1;
            }
         }
      }

      boolean resourceAlreadyExists = matchFound == 1;

      // An existing resource only gets a new modification date; a new one
      // gets an addition date and, if unset, a modification date.
      ExtDate mute = new ExtDate();
      if (resourceAlreadyExists)
      {
         resourceInfo.setTimeResourceModifiedRef(mute);
      }
      else
      {
         // The same ExtDate instance is used for both the added and modified dates, so a new
         // resource gets identical timestamps unless a modification date was already set.
         resourceInfo.setTimeResourceAddedRef(mute);
         if (resourceInfo.getTimeResourceModifiedRef() == null)
            resourceInfo.setTimeResourceModifiedRef(mute);
      }

      String pathName = ProjectManager.findPathname(realParent);
      if (pathName == null)
      {
         throw new ResioXcp(6, realParent.toString());
      }
      pathName = ProjectManager.makePathname(pathName, resourceInfo.getFilename());

      ResourceToken rt =
         _resourceTokenManager.createToken(partName, pathName, realParent,
                                           resourceInfo.getResourceId(), resourceInfo);
      ObjectId tokenId = rt.getId();
      String usablePath = "";
      String servletPath = "SBWriteResourceServlet";
      String fileUrlPath = "file:///" + pathName;
      
      if (_urlPrefix.startsWith("file")) // This means the server is local, so return a file url.
         usablePath = _urlPrefix + pathName;
      else 
         usablePath = _urlPrefix + servletPath + "?tokenId=" + tokenId.toString();
      SBResourceWriter sbrw = new SBResourceWriter(usablePath, tokenId,
                    _myServerId, realParent, resourceInfo, partName);
      System.out.println
       ("PS::" + S_ME + ": returning ResourceWriter containing URL " + usablePath + 
       "\nand rid:" + resourceInfo.getResourceId() + 
        " resInfoId:" + resourceInfo.getId() );
      return sbrw;
   }

   /**
    * Treats the resource file as a zip archive and maps each entry name to that entry's comment,
    * used as a part description; entries without a comment get "x-unknown/x-unknown".
    */
   public Hashtable getResourceParts(ObjectId resourceId)
   {
      String S_ME = "PS::getResourceParts: ";
      Hashtable h = new Hashtable();
      try
      {
         String pathName = ProjectManager.findResourcePathname(resourceId);
         // A resource without a pathname yields an empty table.
         if (pathName != null)
         {
            ZipFile zf = new ZipFile(pathName);
            Enumeration e = zf.entries();
            while (e.hasMoreElements())
            {
               ZipEntry z = (ZipEntry)e.nextElement();
               String partName = z.getName();
               String partDesc = z.getComment();
               if (partName == null)
               {
                  System.out.println(S_ME + "Didn't expect a ZipEntry to return null for getName()");
               }
               else
               {
                  if (partDesc == null)
                  {
                     System.out.println(S_ME + "Didn't expect the ZipEntry with name " + partName +
                                        " to return null for getComment()\n" + "Setting its comment to x-unknown/x-unknown.");
                     partDesc = "x-unknown/x-unknown";
                  }
               }
               if (partName != null)
               {
                  h.put(partName, partDesc);
               }
            }
            zf.close();
         }
      }
      catch (Throwable t)
      {
         return h;
      }
      Enumeration en = h.keys();
      if (!en.hasMoreElements())
      {
         System.out.println(S_ME + "The hashtable of part names is EMPTY.");
      }
      else
      {
         if (_debug)
         {
            System.out.println(S_ME + "Returning a hashtable with the following part names.");
            System.out.println("================================================================");
            while (en.hasMoreElements())
            {
               String partName = (String)en.nextElement();
               String partDesc = (String)h.get(partName);
               System.out.println(partName + " " + partDesc);
            }
            System.out.println("================================================================");
         }
      }
      return h;
   }

   public boolean isRemote()
   {
      // Prints its answer on every call; the constructor uses it once to choose the startup
      // branch.
      if(_server instanceof RemoteServer)
      {
         System.out.println("The server is remote");
         return true;
      }
      else
      {
         System.out.println("The server is not remote");
         return false;
      }
   } 
   
   public static String getWorkingDirectory()
   {
      // Static, so it needs a constructed PrivServer to have set _appSettings first.
      return _appSettings.getWorkingDirectory();
   }
   /**
    * Return the hostname of the server
    */
   public String getHostname()
   {
      return (String)_appSettings.get("server.hostname");
   }

   public String getOrganization()
   {
      return (String)_appSettings.get("server.org");
   }

   public String getSetting(String name)
   {
      return (String) _appSettings.get(name);
   }

   public void addListener(CMapServerListener listener)
   {
      // Listeners added here receive every notify call below; each notification runs synchronously
      // on the calling thread.
      _cmapServerListeners.put(listener, listener);
   }

   public void notifyProjectAclModified(ObjectId projectId)
   {
      // A listener that throws stops the loop, and the remaining listeners are not notified of
      // this event.
      Enumeration clients = _cmapServerListeners.elements();
      while(clients.hasMoreElements())
         ((CMapServerListener)clients.nextElement()).
          projectAclModified(_myServerId, projectId);
   }
   
   public void notifyResourceAdded(ObjectId folderId, ObjectId resourceId)
   {
      Enumeration clients = _cmapServerListeners.elements();
      while(clients.hasMoreElements())
         ((CMapServerListener)clients.nextElement()).
          resourceAdded(_myServerId, folderId, resourceId);
   }
   
   public void notifyResourceMoved (ObjectId oldFolderId, 
   ObjectId newFolderId, ObjectId resourceId)
   {
      Enumeration clients = _cmapServerListeners.elements();
      while(clients.hasMoreElements())
         ((CMapServerListener)clients.nextElement()).
          resourceMoved(_myServerId, oldFolderId, newFolderId, resourceId);
   }   
   
   // Notifies the deletion of a resource that is not a folder.
   public void notifyResourceDeleted(ObjectId folderId, ObjectId resourceId)
   {
       // Marks the resource as not being a folder; deleteFolder calls the three-argument form with
       // true instead.
       notifyResourceDeleted(folderId, resourceId, false);
   }

   public void notifyResourceDeleted(ObjectId folderId, ObjectId resourceId,
   boolean item_is_folder)
   {
      Enumeration clients = _cmapServerListeners.elements();
      while(clients.hasMoreElements())
         ((CMapServerListener)clients.nextElement()).
          resourceDeleted(_myServerId, folderId, 
           resourceId, item_is_folder);
   }
   
   public void notifyResourceModified(ObjectId folderId, ObjectId resourceId)
   {
      Enumeration clients = _cmapServerListeners.elements();
      while(clients.hasMoreElements())
         ((CMapServerListener)clients.nextElement()).
         resourceModified(_myServerId, folderId, resourceId);
   }
   
   public void notifyResourceReplaced(ObjectId folderId, ObjectId resourceId)
   {
      Enumeration clients = _cmapServerListeners.elements();
      while(clients.hasMoreElements())
         ((CMapServerListener)clients.nextElement()).
          resourceReplaced(_myServerId, folderId, resourceId);
   }

   public void notifyResourceInfoChanged(ObjectId folderId, ObjectId resourceId)
   {
      Enumeration clients = _cmapServerListeners.elements();
      while(clients.hasMoreElements())
         ((CMapServerListener)clients.nextElement()).
          resourceInfoChanged(_myServerId, folderId, resourceId);
   }

   public void notifyReindexingComplete()
   {
      Enumeration clients = _cmapServerListeners.elements();
      while(clients.hasMoreElements())
         ((CMapServerListener)clients.nextElement()).
          reindexingComplete();
   }

   /**
    * Counts readers acquired by readAllResources across all calls and is never reset; a progress
    * line prints at every multiple of 100.
    */
   private int _numRRsAcquired = 0;

   // Reads every resource, starting at the root folder; exits the VM if that fails.
   public void readAllResources()
   {
      String S_ME = "PS::readAllResources(): ";
      try
      {
         // Only a failure to list the root folder reaches this catch, because failures deeper in
         // the tree are caught and logged per item.
         readAllResources(ProjectManager.getRootFolderId());
      }
      catch (Throwable t)
      {
         t.printStackTrace();
         System.out.println(S_ME + "Could not even start with the root folder Id " +
                            ProjectManager.getRootFolderId());
         // Exits the whole VM with status 0 when the traversal cannot start.
         System.exit(0);
      }
   }

   /**
    * Walks the tree depth first: folders recurse, other resources get a file-path reader, and only
    * resources of major type "x-cmap" are actually read before each reader is closed.
    */
   public void readAllResources(ObjectId folderId) throws ResioXcp
   {
      String S_ME = "PS::readAllResources(" + folderId + "): ";
      Enumeration e = getFolderTOC(folderId).elements();
      while (e.hasMoreElements())
      {
         ResourceInfo ri = (ResourceInfo)e.nextElement();
         if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
         {
            try
            {
               // A failing subfolder is logged and skipped so the rest of the tree is still
               // visited.
               readAllResources(ri.getResourceId());
            }
            catch (Throwable t)
            {
               t.printStackTrace();
               System.out.println(S_ME + "Could not recurse on folder " + ri.getResourceName() +
                                  " with folderId " + ri.getResourceId());
            }
            continue;
         }
         try
         {
            // Passing true for useFilePath gives readers with file URLs; the empty part name is
            // used as given, without the "cmap" mapping that getResourceReader applies.
            ResourceReader rr = getResourcePartReader(null, ri.getResourceId(), "", true);
            _numRRsAcquired++;
            if (_numRRsAcquired % 100 == 0)
               System.out.println("Have acquired " + _numRRsAcquired + " RRs.");
            if (ri.getResourceMIMETypeRef().getMajorType().equals("x-cmap"))
            {
               try
               {
                  rr.readResource();
               }
               catch (Throwable t)
               {
                  t.printStackTrace();
                  System.out.println(S_ME + "Could not call readResource on ResourceReader for " +
                                     ri.getResourceName() + " with resourceId " + ri.getResourceId());
               }
            }
            rr.closeResource();
         }
         catch (Throwable t)
         {
            t.printStackTrace();
            System.out.println(S_ME + "Could not get a ResourceReader for resource " +
                               ri.getResourceName() + " with resourceId " + ri.getResourceId());
         }
      }
   }

   public static PrivServer getPrivServer()
   {
      // Returns the last constructed instance, or null if none has been constructed.
      return _thisClass;
   }
   
   public Vector getMessages(ObjectId serverId)
   {
      return _messageManager.getMessages(serverId);
   }
   
   public void addMessage(ObjectId clientId, Object messageToken)
   {
      _messageManager.addMessage(clientId, messageToken);
   }
   
   public ResourceLockManager getResourceLockManager()
   {
      return _resourceLockManager; 
   }

   public String getServerName()
   {
      return (String)_appSettings.get("server.name");
   }

   public String getServerHostname()
   {
      return (String)_appSettings.get("server.hostname");
   }

   public int getServerPort()
   {
      String port = (String)_appSettings.get("server.port");
      // A missing port gives 0; a non-numeric value throws NumberFormatException.
      if (port == null)
         return 0;
      return new Integer(port).intValue();
   }

   public String getServerIPAddr()
   {
      return (String)_appSettings.get("server.ip.address");
   }

   public String getServerIdStr()
   {
      return (String)_appSettings.get("server.id");
   }

   public String getServerOrg()
   {
      return (String)_appSettings.get("server.org");
   }

    /**
     * Runnable wrapper around ProjectManager.deleteFolderRecursively for the stored path, so a
     * caller can run the deletion on another thread.
     */
    private class recursiveDirectoryDeletion implements Runnable
    {
        private String _pathname = null;
        
        public recursiveDirectoryDeletion(String pathname)
        {
            _pathname = pathname;
            
        }
        public void run()
        {
            ProjectManager.deleteFolderRecursively(_pathname);
        }
    }
    
    public Runnable getRecursiveDirectoryDeletion(String pathname)
    {
        return new recursiveDirectoryDeletion(pathname);
    }
    
    // Only "writePart" calls to the "Resource" service are repeatable.
    public boolean isRepeatableRequest(String serviceName, Serializable ser)
    {
        // Requires a non-null serviceName; the function name is read from the "function.name" key
        // of the request's Hashtable parameter, and any other request shape gives false.
        if(serviceName.equals("Resource"))
        {
            if(ser instanceof ServiceRequest)
            {
                Object arg = ((ServiceRequest)ser).getServiceParam();
                if(arg instanceof Hashtable)
                {
                    Hashtable paramTable = (Hashtable)arg;
                    String functionName = (String)paramTable.get("function.name");
                    if((functionName != null) && functionName.equals("writePart"))
                        return true;
                }
            }
        }
        return false;
    }

   public EffectivePermissions getEffectivePermissions(
    ObjectId clientId, ProjectAclInfo individualProjectAclInfo) 
    throws ResioXcp
   {
    return ProjectManager.getEffectivePermissions(clientId, individualProjectAclInfo);
   }
   public EffectivePermissions getEffectivePermissionsForNewFolder(
    ObjectId clientId, ProjectAclInfo newParentProjectAclInfo)
    throws ResioXcp
   {
      // The single ACL info is passed as the third argument with null as the second, so the
      // permissions are computed from the parent folder's ACL for a folder that does not exist
      // yet.
      return ProjectManager.getEffectivePermissions(clientId, 
      null, newParentProjectAclInfo);
   }
    
    public ProjectAclInfo getDefaultProjectAclInfo (ObjectId containerFolderId)
     throws ResioXcp
    {
        // Delegates entirely to ProjectManager; the default depends on the containing folder.
        return ProjectManager.getDefaultProjectAclInfo(containerFolderId);
    }

   public static boolean isPrincipalPartName(String pName)
   {
      // Null is not a principal name; "" and "cmap" are, compared case-sensitively, so "CMAP"
      // returns false.
      if (pName == null)
         return false;
      return (pName.equals("") || pName.equals("cmap"));
   }
}

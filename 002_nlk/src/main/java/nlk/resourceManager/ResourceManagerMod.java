/*
 * Handles resource events posted on the core's event bus: each handler calls the shared RawClient
 * against the local or a remote server and replies with the matching reply event, which carries
 * either the result or a ResioXcp. The core drives the setup in stages: initialize builds the
 * helpers, addEvtHandlers binds each event type to a handler named by string, getFromCore reads
 * the settings, and initCompleted creates the RawClient, starts lock polling, adds a profile
 * panel, resolves the local server and posts ResMngrReadyEvt. Saves begin a write or replace on
 * the server, write the "cmap" part, let registered part writers add parts for the resource's
 * lowercased MIME type, and then finish the write. Lock tokens from lock requests go into
 * _editLocks, and a background thread polls every remote server holding one of them every five
 * seconds and reposts the events it returns.
 */
package nlk.resourceManager;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.utils.Exiting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PartReaderInfo;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.PartWriterInfo;
import nlk.base.PlaceInfo;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ServerId;
import nlk.basic.BasicMod;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.SynchCollab.CollaborationReplyFromServiceEvt;
import nlk.event.SynchCollab.CollaborationReqToServiceEvt;
import nlk.event.placeManager.ChangeRootDirectoryRepEvt;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockRepEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetEffectivePermissionsEvt;
import nlk.event.resourceManager.GetEffectivePermissionsForNewFolderEvt;
import nlk.event.resourceManager.GetEffectivePermissionsForNewFolderRepEvt;
import nlk.event.resourceManager.GetEffectivePermissionsRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.GetKnowledgeModelPathToResourceEvt;
import nlk.event.resourceManager.GetKnowledgeModelPathToResourceRepEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.GetLocalServerIdEvt;
import nlk.event.resourceManager.GetLocalServerIdRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetPlacesEvt;
import nlk.event.resourceManager.GetPlacesRepEvt;
import nlk.event.resourceManager.GetProjectACLEvt;
import nlk.event.resourceManager.GetProjectACLRepEvt;
import nlk.event.resourceManager.GetProjectAclInfoEvt;
import nlk.event.resourceManager.GetProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetResourceEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicRepEvt;
import nlk.event.resourceManager.GetResourceRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.PartReaderRegistrationEvt;
import nlk.event.resourceManager.PartReaderRegistrationRepEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.event.resourceManager.PartWriterRegistrationRepEvt;
import nlk.event.resourceManager.ReleaseResourceLockEvt;
import nlk.event.resourceManager.ReleaseResourceLockRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetProjectACLEvt;
import nlk.event.resourceManager.SetProjectACLRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceManager.TransferResourceLockEvt;
import nlk.event.resourceManager.TransferResourceLockRepEvt;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResourceAlreadyLockedXcp;
import nlk.profile.ProfileMod;
import nlk.resio.ClientWriter;
import nlk.resio.EffectivePermissions;
import nlk.resio.LockToken;
import nlk.resio.RawClient;
import nlk.resio.RequestHandler;
import nlk.resio.ServiceResponse;
import nlk.resio.WriteToken;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.DeleteResourcePart;
import nlk.util.PathToResourceUtils;
import nlk.util.ServerList;
import nlk.util.TextUtils;
import nlk.util.UserInfo;

/**
 * Event-driven module: apart from the lifecycle callbacks, the public handle methods are invoked
 * with the event whose type they were registered for, and each answers by calling evt.reply.
 * Server state is reached only through the static RawClient, while the caches below hold names and
 * place data learned from earlier replies.
 */
public class ResourceManagerMod implements Module
{
   public static final String FILENAME = "ResourceManagerMod";

   /**
    * Besides the descriptive strings, the constructor stores this instance in the static
    * _thisModule. getResourceManagerMod and every registration in addEvtHandlers depend on that
    * field, so they all refer to the most recently constructed instance.
    */
   public ResourceManagerMod() {
      this._moduleInfo = "Resource Manager";
      this._version = "$Revision: 1.177 $";
      this._description = "The Resource Manager is responsible for accessing, creating, modifying, and deleting resources shown in views.";
      this._authorEmailAddress = "dev-list@mail.example";
      this._thisModule = this;
   }

   /**
    * Creates the per-instance state that later stages need. _editLocks must exist before
    * initCompleted starts the polling thread, which enumerates it every round, and _i18N supplies
    * the localized "myCMaps" and "unknown" names used for server labels.
    */
   public void initialize(Core core) throws Exception {
      this._core = core;
      this._resourceManager = new ResourceManager(core, this._thisModule);
      // Used as a set of LockToken objects, each stored as both key and value. The lock handlers
      // add and remove entries while the polling thread reads it from another thread, which is why
      // a Hashtable, whose individual methods are synchronized, holds it.
      this._editLocks = new Hashtable();
      this._i18N = new I18N("nlk.resourceManager.encodings.ResourceManagerMod");
   }

   public String getName() {
      return this._moduleInfo;
   }

   public String getVersion() {
      return this._version;
   }

   public String getDescription() {
      return this._description;
   }
   
   public void registerDSTypes() throws Exception
   {
   }

   public void registerPopupTypes() throws Exception
   {
   }

   public void addMenus() throws Exception
   {
   }

   /**
    * Each handler is named by a string, so a handler method and its string must be renamed
    * together; the compiler will not catch a mismatch. Every event type here is a request answered
    * by this module, except the one root-directory reply event.
    */
   public void addEvtHandlers() throws Exception
   {
      // A knowledge-model folder and a plain folder differ only in the MIME type that
      // handleCreateFolderEvt gives the new folder.
      this._core.registerForModuleEvt(this._thisModule, new CreateFolderEvt(), this._thisModule, "handleCreateFolderEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetFolderTOCEvt(), this._thisModule, "handleGetFolderTOCEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetLocalInfoEvt(), this._thisModule, "handleGetLocalInfoEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetPlacesEvt(), this._thisModule, "handleGetPlacesEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetPlaceInfoEvt(), this._thisModule, "handleGetPlaceInfoEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetResourceEvt(), this._thisModule, "handleGetResourceEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetResourceReaderEvt(), this._thisModule, "handleGetResourceReaderEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetResourceReaderViaHeuristicEvt(), this._thisModule, "handleGetResourceReaderViaHeuristicEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new SaveResourceEvt(), this._thisModule, "handleSaveResourceEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new RemoveResourceEvt(), this._thisModule, "handleRemoveResourceEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new SetResourceInfoEvt(), this._thisModule, "handleSetResourceInfoEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetResourceInfoEvt(), this._thisModule, "handleGetResourceInfoEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetProjectACLEvt(), this._thisModule, "handleGetProjectACLEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetProjectAclInfoEvt(), this._thisModule, "handleGetProjectAclInfoEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new SetProjectACLEvt(), this._thisModule, "handleSetProjectACLEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new SetProjectAclInfoEvt(), this._thisModule, "handleSetProjectAclInfoEvt", 17);
      // This is the only registration for a reply event rather than a request: it receives the
      // answer to the root-directory change that RootDirDialog posts, and that answer can complete
      // startup when no local server id was available at first.
      this._core.registerForModuleEvt(this._thisModule, new ChangeRootDirectoryRepEvt(), this._thisModule, "handleChangeRootDirectoryRepEvt", 18);
      this._core.registerForModuleEvt(this._thisModule, new GetFolderPathToResourceEvt(), this._thisModule, "handleGetFolderPathToResourceEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetResourceInfoPathToResourceEvt(), this._thisModule, "handleGetResourceInfoPathToResourceEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetKnowledgeModelPathToResourceEvt(), this._thisModule, "handleGetKnowledgeModelPathToResourceEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new MoveResourceEvt(), this._thisModule, "handleMoveResourceEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new CopyResourceEvt(), this._thisModule, "handleCopyResourceEvt", 17);
      // The handler registered here returns a value as well as replying, so callers that invoke it
      // directly can use the reply it produced.
      this._core.registerForModuleEvt(this._thisModule, new ServiceRequestEvt(), this._thisModule, "handleServiceRequest", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetLocalServerIdEvt(), this._thisModule, "handleGetLocalServerIdEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetResourceLockEvt(), this._thisModule, "handleGetResourceLockEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new CreateResourceAndGetLockEvt(), this._thisModule, "handleCreateResourceAndGetLockEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new ReleaseResourceLockEvt(), this._thisModule, "handleReleaseResourceLockEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new TransferResourceLockEvt(), this._thisModule, "handleTransferResourceLockEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new PartWriterRegistrationEvt(), this._thisModule, "handlePartWriterRegistrationEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new PartReaderRegistrationEvt(), this._thisModule, "handlePartReaderRegistrationEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetDefaultProjectAclInfoEvt(), this._thisModule, "handleGetDefaultProjectAclInfoEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetEffectivePermissionsEvt(), this._thisModule, "handleGetEffectivePermissionsEvt", 17);
      this._core.registerForModuleEvt(this._thisModule, new GetEffectivePermissionsForNewFolderEvt(), this._thisModule, "handleGetEffectivePermissionsForNewFolderEvt", 17);
   }

   public void addDSInstances() throws Exception
   {
   }

   /**
    * Runs before initCompleted, which passes _cmapSettings to the profile panel and to
    * RootDirDialog. A missing settings object fails at once with a NullPointerException naming
    * CMapSettings, rather than failing later in a handler.
    */
   public void getFromCore() throws Exception
   {
      // The cast requires the application settings object to be a CMapSettings; any other type
      // throws a ClassCastException here.
      this._cmapSettings = (CMapSettings) this._core.getAppSettings();
      if (this._cmapSettings == null) {
         throw new NullPointerException("CMapSettings");
      }
      // The client id is read once from the "client.id" setting and is not reread later.
      this._clientId = (ObjectId)this._cmapSettings.get("client.id");
   }

   /**
    * The order matters. The RawClient must exist before any server call, so a failure there exits
    * the application. Polling starts next; it does nothing until a lock is taken. The profile
    * panel is added by a synchronous event round trip. Last, the local server is resolved; if that
    * throws, ResMngrReadyEvt is not posted here and handleChangeRootDirectoryRepEvt posts it once
    * a usable root directory is reported.
    */
   public void initCompleted() {
      try {
         // initRawClient also fills _serverList, which initLocalServer and the polling code use,
         // so neither can run before it.
         this.initRawClient();
      } catch (ResioXcp resioXcp) {
         resioXcp.printStackTrace();
         Exiting.exitWithMessage("ResourceManagerMod::initCompleted: Failed to initialize the RawClient so we are exiting.");
      }
      System.out.println("Res*Mod: successfully called initRawClient");
      // The polling thread starts before any lock exists; until a lock handler adds a token to
      // _editLocks it only sleeps and checks the table.
      startPollingThread();
      // The panel is built with this module and the current settings and is placed on the
      // profile's general tab at position 0.
      AddProfilePanelEvt panelEvt = new AddProfilePanelEvt(this._thisModule, new RootDirProfilePanel(this._thisModule, this._cmapSettings), ProfileMod.GENERAL_PROFILE_TAB, 0);
      try {
         // The synchronizer posts the panel event and waits for exactly one AddProfilePanelRepEvt,
         // with a timeout of 10. A missing reply becomes a NullPointerException and an error
         // inside the reply is only printed; in both cases startup continues without the panel.
         EventSynchronizer eventSynchronizer = new EventSynchronizer(this._core, this._thisModule);
         eventSynchronizer.addEventToPost(panelEvt);
         eventSynchronizer.addExpectedReplyEvent(new AddProfilePanelRepEvt());
         eventSynchronizer.setNrExpectedReplies(1);
         eventSynchronizer.setTimeout(10);
         eventSynchronizer.go(0L, 17);
         // getReplyEvent yields null when the expected reply did not arrive, which is checked on
         // the next line.
         AddProfilePanelRepEvt repEvt = (AddProfilePanelRepEvt)eventSynchronizer.getReplyEvent();
         if (repEvt == null) {
            throw new NullPointerException("FBHelper::createFolder:AddProfilePanelRepEvt");
         }
         if (repEvt._xcp != null) {
            repEvt._xcp.printStackTrace();
         }
      } catch (Exception exception) {
         exception.printStackTrace();
      }
      System.out.println("****************ResourceManagerMod.initRawClient: posting ResMngReadyEvt and returning");
      // initLocalServer runs before the ready event so that _localServerId and
      // _localRootResourceInfo are set before any module reacts to ResMngrReadyEvt. The flag is
      // set only after a successful post, and handleChangeRootDirectoryRepEvt reads it to decide
      // which event to post.
      try {
         // When no local server id exists, this throws after showing the root-directory dialog.
         // The two lines after it are then skipped and only the stack trace is printed.
         this.initLocalServer();
         this._core.postModuleEvt(new ResMngrReadyEvt(this._thisModule));
         this._postedResMngrReadyEvt = true;
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * _rawClient is static, so the instance created here is also what getRawClient returns to code
    * outside this module.
    */
   private void initRawClient() throws ResioXcp {
	  System.out.println("ResourceManagerMod: initRawClient");
      // The RawClient is built from the same application settings that getFromCore cast to
      // CMapSettings.
      this._rawClient = new RawClient((CMapSettings)this._core.getAppSettings());
      this._serverList = ServerList.getServerList();
   }

   /**
    * Resolves the local server and caches its root folder. If ServerList cannot supply a local
    * server id, the user is asked for a root directory; the dialog's resulting event is posted,
    * and the original error is rethrown as a ResioXcp so that initCompleted does not post the
    * ready event.
    */
   private void initLocalServer() throws ResioXcp {
      try {
         // Any exception from ServerList, not only ResioXcp, leads to the root-directory dialog
         // below.
         this._localServerId = this._serverList.getLocalServerId();
      } catch (Exception xcp) { //the local server id could not be obtained, so ask for a root directory
         // The dialog's event is posted even though this method then throws; the reply to it
         // reaches handleChangeRootDirectoryRepEvt, which finishes the setup that this method
         // could not.
         RootDirDialog rootDirDialog = new RootDirDialog(this._thisModule, this._cmapSettings, BasicMod.getActiveCoreWnd());
         rootDirDialog.centerOnScreen();
         rootDirDialog.showDlg();
         ModuleEvt moduleEvt = rootDirDialog.getEvent();
         try {
            this._core.postModuleEvt(moduleEvt);
         } catch (Exception exception) {
            exception.printStackTrace();
         }
         // convertToResio wraps the caught exception so that the method's declared ResioXcp
         // carries the failure to initCompleted.
         throw ResioXcp.convertToResio(xcp);
      }
      // The local server is labelled with the localized "myCMaps" string, not its real name. That
      // label is what the path handlers append as the server element for local resources.
      this._serverNameCache.put(this._localServerId, this._i18N.getString("myCMaps"));
      // The local root is read with guest/guest and with no ACL helper or progress reporter. It is
      // renamed and tagged with the server id so that handleGetResourceInfoPathToResourceEvt can
      // append it as the last element of local paths.
      this._localRootResourceInfo = this._rawClient.getRootResourceInfo(this._localServerId, "guest", "guest", null, null);
      this._localRootResourceInfo.setResourceName(this._i18N.getString("myCMaps"));
      this._localRootResourceInfo.cacheServerId(this._localServerId);
   }

   /**
    * Static accessor for the shared RawClient; it returns null until initCompleted has run
    * initRawClient.
    */
   public static RawClient getRawClient() {
      return _rawClient;
   }

   public boolean okToTerminate()
   {
      return true;
   }
   
   public void preliminaryCleanup() throws Exception
   {
   }
   
   public void finalCleanup() {
   }

   public String getAuthorAddress() {
      return this._authorEmailAddress;
   }


   /**
    * Builds the new folder's ResourceInfo from the event's name, description, owner, creator and
    * keywords, then asks the server to create it. When the event carries no ACL, the server's
    * default ACL is fetched and its "dummy_owner" entry is replaced by the current user. Only
    * ResioXcp becomes an error reply; any other exception leaves this handler without a reply.
    */
   public void handleCreateFolderEvt(CreateFolderEvt evt) throws Exception {
      // The knowledge-model MIME type marks the folder as a knowledge model; every other folder
      // gets the binary project type.
      MIMEType mimeType = null;
      if (evt._isKnowledgeModel)
         mimeType = new MIMEType("x-nlk-project/x-nlk-knowledgemodel");
      else
         mimeType = new MIMEType("x-nlk-project/x-binary");
      // ResourceInfo is built before the try, so a failure in building it propagates instead of
      // becoming an error reply.
      ResourceInfo folderInfo = new ResourceInfo(evt._folderName, evt._projectDescription, evt._owner, evt._creator, mimeType);
      folderInfo.setKeywords(evt._keywords);


      // An ACL supplied with the event is used as it is; the dummy_owner replacement below applies
      // only to the default ACL fetched from the server.
      ProjectAclInfo projectACLInfo;
      CreateFolderRepEvt repEvt;
      try {
         projectACLInfo = evt._projectAclInfo;
         // The credentials fall back to guest/guest in two steps: when no userInfo setting exists,
         // and again when userInfo returns a null account or password. Each field is checked on
         // its own, so a known account with a null password yields that account with the password
         // "guest".
         String lockOwnerId = "guest";
         String lockOwnerPassword = "guest";
         UserInfo userInfo = (UserInfo)this._cmapSettings.get("userInfo");
         if (userInfo != null)
         {
            lockOwnerId = userInfo.getAccount();
            lockOwnerPassword = userInfo.getPassword();
         }
         if (lockOwnerId == null)
            lockOwnerId = "guest";
         if (lockOwnerPassword == null)
            lockOwnerPassword = "guest";
         // The default ACL is requested with the caller's account, not the lock owner's. The lock
         // owner only replaces the placeholder entry afterwards.
         if (projectACLInfo == null)
         {
            projectACLInfo = this._rawClient.getDefaultProjectAclInfo(evt._serverId, evt._folderId, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
            projectACLInfo.replaceEntry("dummy_owner", lockOwnerId, lockOwnerPassword);
         }
         // The folder is created with the caller's account and password; the lockOwner values
         // above affect only the ACL content.
         ResourceInfo newFolderInfo = this._rawClient.createFolder(evt._serverId, evt._folderId, folderInfo, projectACLInfo, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         // Tagging the returned info with the server and parent folder ids lets later events built
         // from this info name the place where the folder lives.
         newFolderInfo.cacheServerId(evt._serverId);
         newFolderInfo.cacheProjectId(evt._folderId);
         repEvt = new CreateFolderRepEvt(this._thisModule, newFolderInfo);
      } catch (ResioXcp resioXcp) {
         repEvt = new CreateFolderRepEvt(this._thisModule, resioXcp);
      }
      evt.reply(repEvt);
   }

   /**
    * Returns the folder's table of contents, with each entry tagged with the server and folder it
    * was listed from. An empty folder replies with an empty vector.
    */
   public void handleGetFolderTOCEvt(GetFolderTOCEvt evt) throws Exception
   {
      GetFolderTOCRepEvt repEvt;
      try {
         // The vector returned by the server is tagged in place and handed to the reply without
         // being copied.
         Vector vResources = this._rawClient.getFolderTOC(evt._serverId, evt._folderId, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         int count = vResources.size();
         // The tags let a later handler route a request for any listed entry without the caller
         // having to remember the folder it came from.
         for (int i = 0; i < count; i++) {
            ResourceInfo ri = (ResourceInfo)vResources.elementAt(i);
            ri.cacheServerId(evt._serverId);
            ri.cacheProjectId(evt._folderId);
         }
         repEvt = new GetFolderTOCRepEvt(this._thisModule, vResources);
      } catch (ResioXcp resioXcp) {
         repEvt = new GetFolderTOCRepEvt(this._thisModule, resioXcp);
      }
      evt.reply(repEvt);
   }
   
   /**
    * Pass-through: asks the server for the default ACL that a new folder under _folderId would get
    * and replies with it unchanged.
    */
   public void handleGetDefaultProjectAclInfoEvt(GetDefaultProjectAclInfoEvt evt) throws Exception
   {
      GetDefaultProjectAclInfoRepEvt repEvt;
      try {
         ProjectAclInfo projectACLInfo = this._rawClient.getDefaultProjectAclInfo(evt._serverId, evt._folderId, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         repEvt = new GetDefaultProjectAclInfoRepEvt(this._thisModule, projectACLInfo);
      } catch (ResioXcp resioXcp) {
         repEvt = new GetDefaultProjectAclInfoRepEvt(this._thisModule, resioXcp);
      }
      evt.reply(repEvt);         
   }

   /**
    * Pass-through: the server evaluates the event's ProjectAclInfo for an existing folder and the
    * reply carries the resulting EffectivePermissions.
    */
   public void handleGetEffectivePermissionsEvt(GetEffectivePermissionsEvt evt) throws Exception
   {
      GetEffectivePermissionsRepEvt repEvt;
      try {
         EffectivePermissions effectivePermissions = this._rawClient.getEffectivePermissions(evt._serverId, evt._folderId, evt._projectAclInfo, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         repEvt = new GetEffectivePermissionsRepEvt(this._thisModule, effectivePermissions);
      } catch (ResioXcp resioXcp) {
         repEvt = new GetEffectivePermissionsRepEvt(this._thisModule, resioXcp);
      }
      evt.reply(repEvt);         
   }

   /**
    * Same as handleGetEffectivePermissionsEvt except that the server evaluates the ACL as it would
    * apply to a new folder under _folderId.
    */
   public void handleGetEffectivePermissionsForNewFolderEvt(GetEffectivePermissionsForNewFolderEvt evt) throws Exception
   {
      GetEffectivePermissionsForNewFolderRepEvt repEvt;
      try {
         EffectivePermissions effectivePermissions = this._rawClient.getEffectivePermissionsForNewFolder(evt._serverId, evt._folderId, evt._projectAclInfo, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         repEvt = new GetEffectivePermissionsForNewFolderRepEvt(this._thisModule, effectivePermissions);
      } catch (ResioXcp resioXcp) {
         repEvt = new GetEffectivePermissionsForNewFolderRepEvt(this._thisModule, resioXcp);
      }
      evt.reply(repEvt);         
   }

   /**
    * The local root is read again from the server on each request rather than taken from
    * _localRootResourceInfo, so the reply reflects the current state. It gets the same guest
    * credentials, localized name and server-id tag as in initLocalServer.
    */
   public void handleGetLocalInfoEvt(GetLocalInfoEvt evt) throws Exception {
      try {
         // _localServerId is set by initLocalServer or by a successful root-directory change; this
         // handler relies on one of those having run first.
         ResourceInfo resourceInfo = this._rawClient.getRootResourceInfo(this._localServerId, "guest", "guest", null, null);
         resourceInfo.setResourceName(this._i18N.getString("myCMaps"));
         resourceInfo.cacheServerId(this._localServerId);
         evt.reply(new GetLocalInfoRepEvt(this._thisModule, resourceInfo));
      } catch (ResioXcp resioXcp) {
         evt.reply(new GetLocalInfoRepEvt(this._thisModule, resioXcp));
      }
   }

   /**
    * Reads a remote server's root folder and records the server in two caches: _placeInfoCache for
    * handleGetPlacesEvt and for remote path replies, and _serverNameCache for the name element of
    * folder paths. Nothing is cached when the server call fails.
    */
   public void handleGetPlaceInfoEvt(GetPlaceInfoEvt evt) throws Exception
   {
      GetPlaceInfoRepEvt repEvt;
      try {
         // The place id is the server id string from ServerInfo turned into an ObjectId; the same
         // conversion in handleGetPlacesEvt produces the same keys.
         ObjectId placeId = new ObjectId(evt._serverInfo.getServerId());
         ResourceInfo rootResourceInfo = this._rawClient.getRootResourceInfo(placeId, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         rootResourceInfo.cacheServerId(placeId);
         PlaceInfo placeInfo = new PlaceInfo(evt._serverInfo, rootResourceInfo);
         // A later request for the same place replaces the cached entry, so the cache holds the
         // most recent root info for each place.
         this._placeInfoCache.put(placeId, placeInfo);
         this._serverNameCache.put(placeId, evt._serverInfo.getServerName());
         repEvt = new GetPlaceInfoRepEvt(this._thisModule, placeInfo);
      } catch (ResioXcp resioXcp) {
         repEvt = new GetPlaceInfoRepEvt(this._thisModule, resioXcp);
      }
      evt.reply(repEvt);
   }
   
   /**
    * Lists the places that ServerList knows about, but replies only with those already cached by
    * handleGetPlaceInfoEvt. Every listed server's name is recorded in _serverNameCache along the
    * way. Example: with servers A, B and C listed and only B queried before, the reply holds just
    * B's PlaceInfo.
    */
   public void handleGetPlacesEvt(GetPlacesEvt evt) throws Exception {
      String funcname = "handleGetPlacesEvt";
      Vector sl = this._serverList.getPlacesList();
      int placeCount = sl.size();
      Vector vPlaces = new Vector(placeCount);
      Vector vNoGoodPlaces = new Vector(placeCount);
      // ServerList decides which places are considered; the cache only filters that list, so a
      // cached place that ServerList no longer lists is not reported.
      for (int i = 0; i < placeCount; i++) {
         ServerInfo si = (ServerInfo)sl.elementAt(i);
         // Names are recorded even for places with no cached info, so path replies for those
         // servers show the real name instead of "unknown".
         this._serverNameCache.put(new ObjectId(si.getServerId()), si.getServerName());
         ObjectId serverId_ = new ObjectId(si.getServerId());
         Object voVisitedPlaceId = null;
         //only places whose info is already cached are reported
         if (this._placeInfoCache.containsKey(serverId_)) {
            // The PlaceInfo is the one stored by the most recent handleGetPlaceInfoEvt for that
            // server; it is not refreshed here.
            vPlaces.addElement((PlaceInfo)this._placeInfoCache.get(serverId_));
         }
      }
      GetPlacesRepEvt repEvt;
      if (vNoGoodPlaces.size() > 0)
         repEvt = new GetPlacesRepEvt(this._thisModule, vPlaces, vNoGoodPlaces);
      else
         repEvt = new GetPlacesRepEvt(this._thisModule, vPlaces);
      evt.reply(repEvt);
   }

   /**
    * Reads a whole resource into memory through a ResourceReader and replies with the resulting
    * Resource. Only ResioXcp becomes an error reply; any other exception from reading leaves the
    * handler without a reply.
    */
   public void handleGetResourceEvt(GetResourceEvt evt) throws Exception {
      GetResourceRepEvt repEvt;
      try {
         ResourceReader rr = this._rawClient.getResourceReader(evt._serverId, evt._folderId, evt._resourceId, "", evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         Resource rsrc = rr.readResource();
         repEvt = new GetResourceRepEvt(this._thisModule, rsrc);
      } catch (ResioXcp resioXcp) {
         repEvt = new GetResourceRepEvt(this._thisModule, resioXcp);
      }
      evt.reply(repEvt);
   }

   /**
    * Opens a reader for one part of a resource without reading it. The part readers registered for
    * the resource's MIME type are attached to the reader under "part.Reader.Infos" before it is
    * returned.
    */
   public void handleGetResourceReaderEvt(GetResourceReaderEvt evt) throws Exception {
      String funcname = "RM::handleGetResourceReaderEvt: ";
      GetResourceReaderRepEvt repEvt;
      try {
         System.out.println(funcname + "evt._serverID " + evt._serverId);
         System.out.println(funcname + "evt._folderID " + evt._folderId);
         System.out.println(funcname + "evt._resourceID " + evt._resourceId);
         ResourceReader rr = this._rawClient.getResourceReader(evt._serverId, evt._folderId, evt._resourceId, evt._partName, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         MIMEType mimeType = rr.getResourceInfo().getResourceMIMETypeRef();
         System.out.println(funcname + "mimeType == " + mimeType.toString());
         // The lookup key is the lowercased MIME type string, matching how
         // handlePartReaderRegistrationEvt stores it, so the case of the type does not matter.
         // When no readers are registered for the type, nothing is attached.
         Vector vPartReaderInfos = (Vector)this._partReaders.get(mimeType.toString().toLowerCase());
         if (vPartReaderInfos != null) {
            // The vector attached is the registry's own list, still sorted by descending priority.
            rr.put("part.Reader.Infos", vPartReaderInfos);
         }
         System.out.println(funcname + "partReaderInfos == " + vPartReaderInfos);
         System.out.println(funcname + "URL " + rr.getURLToResource());
         repEvt = new GetResourceReaderRepEvt(this._thisModule, rr);
      } catch (ResioXcp resioXcp) {
         repEvt = new GetResourceReaderRepEvt(this._thisModule, resioXcp);
      }
      evt.reply(repEvt);
   }
      
   /**
    * Tries to find a resource in up to four stages and tags a successful reply with the stage that
    * worked: 0 uses the relative server and folder with the resource id, 1 the given server and
    * folder with the id, 2 a name search in the relative folder, and 3 a name search in the given
    * folder. In the first two stages any error code other than 39 ends the search with that error.
    * If every stage fails, the reply carries the code-39 error from stage 1.
    */
   public void handleGetResourceReaderViaHeuristicEvt(GetResourceReaderViaHeuristicEvt evt) throws Exception {
      ResioXcp finalXcp = null;
      ResourceReader rr = null;
      Vector vPartReaderInfos = null;
      // The MIME type is optional for opening a reader; without it no part readers are attached,
      // and the name searches below are skipped.
      if (evt._mimeType != null) {
         vPartReaderInfos = (Vector)this._partReaders.get(evt._mimeType.toString().toLowerCase());
      }
      // Stage 0 runs only when the relative server differs from the target server, compared as
      // case-insensitive strings. When the servers match it is skipped even if the relative folder
      // differs, and the search goes straight to stage 1.
      if ( (evt._relativeServerId != null) && (!evt._serverId.toString().equalsIgnoreCase(evt._relativeServerId.toString())) ) {
         //try the relative server and folder first
         System.out.println("ReMan: RelativeServerID " + evt._relativeServerId);
         System.out.println("ReMan: RelativeFolderID " + evt._relativeFolderId);
         System.out.println("ReMan: ResourceID " + evt._resourceId);
         // A code-39 failure here falls through to stage 1; any other ResioXcp is reported
         // immediately, as the comment in the catch says.
         try {
            rr = this._rawClient.getResourceReader(evt._relativeServerId, evt._relativeFolderId, evt._resourceId, evt._partName, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
            if (vPartReaderInfos != null) {
               rr.put("part.Reader.Infos", vPartReaderInfos);
            }
            System.out.println("ReMan: URL " + rr.getURLToResource());
            evt.reply(new GetResourceReaderViaHeuristicRepEvt(this._thisModule, rr, 0));
            return;
         } catch (ResioXcp resioXcp0) {
            if (resioXcp0.getCode() != 39) {
               //any error other than code 39 is reported right away
               evt.reply(new GetResourceReaderViaHeuristicRepEvt(this._thisModule, resioXcp0));
               return;
            }
         }
      }
      //best guess
      System.out.println("ReMan: ServerID " + evt._serverId);
      System.out.println("ReMan: FolderID " + evt._folderId);
      System.out.println("ReMan: ResourceID " + evt._resourceId);
      // Stage 1 also records its error in finalXcp, so if the name searches fail, the caller sees
      // this code-39 error rather than a later one.
      try {
         rr = this._rawClient.getResourceReader(evt._serverId, evt._folderId, evt._resourceId, evt._partName, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         if (vPartReaderInfos != null) {
            rr.put("part.Reader.Infos", vPartReaderInfos);
         }
         System.out.println("ReMan: URL " + rr.getURLToResource());
         evt.reply(new GetResourceReaderViaHeuristicRepEvt(this._thisModule, rr, 1));
         return;
      } catch (ResioXcp resioXcp1) {
         finalXcp = resioXcp1;
         if (resioXcp1.getCode() != 39) {
            evt.reply(new GetResourceReaderViaHeuristicRepEvt(this._thisModule, resioXcp1));
            return;
         }
      }
      // The name searches need at least one candidate name and a MIME type, since entries are
      // matched by both name and major MIME type. Without them, the stage-1 error is the reply.
      if ( (evt._resourceNames != null) && (evt._resourceNames.length > 0) &&
            (evt._mimeType != null) ) {
         // Stage 2 runs only when both relative ids are present and the relative location differs
         // from the target in either server or folder, compared as case-insensitive strings.
         if ( (evt._relativeServerId != null) && (evt._relativeFolderId != null) &&
               ( (!evt._serverId.toString().equalsIgnoreCase(evt._relativeServerId.toString())) ||
                 (!evt._folderId.toString().equalsIgnoreCase(evt._relativeFolderId.toString())) )
             ) {
            //try relative server / folder name heuristic
            try {
               // A failure to list the relative folder is swallowed by the outer catch, and the
               // search moves on to stage 3.
               Vector vResources = this._rawClient.getFolderTOC(evt._relativeServerId, evt._relativeFolderId, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
               int count = vResources.size();
               int length = evt._resourceNames.length;
               ResourceInfo[] ris = new ResourceInfo[length];
               // ris[j] holds the folder entry matched to _resourceNames[j]. When several entries
               // share that name ignoring case, the one listed last wins.
               for (int i = 0; i < length; i++) {
                  ris[i] = null;
               }
               // An entry matches when its major MIME type equals the requested one and its name
               // equals a candidate, both ignoring case. Example: requested type "image/png" with
               // candidate "Logo.PNG" matches an entry named "logo.png" of type "image/jpeg",
               // because only the major types are compared.
               for (int i = 0; i < count; i++) {
                  ResourceInfo ri = (ResourceInfo)vResources.elementAt(i);
                  if (ri.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase(evt._mimeType.getMajorType())) {
                     for (int j = 0; j < length; j++) {
                        if (ri.getResourceName().equalsIgnoreCase(evt._resourceNames[j])) {
                           ris[j] = ri;
                        }
                     }
                  }
               }
               // Candidates are tried in the order of _resourceNames, so earlier names win. A
               // candidate whose reader cannot be opened is skipped silently and the next one is
               // tried.
               for (int i = 0; i < length; i++) {
                  if (ris[i] != null) {
                     try {
                        System.out.println("ReMan: ServerID " + evt._relativeServerId);
                        System.out.println("ReMan: FolderID " + evt._relativeFolderId);
                        System.out.println("ReMan: ResourceID " + ris[i].getResourceId());
                        rr = this._rawClient.getResourceReader(evt._relativeServerId, evt._relativeFolderId, ris[i].getResourceId(), evt._partName, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
                        if (vPartReaderInfos != null) {
                           rr.put("part.Reader.Infos", vPartReaderInfos);
                        }
                        System.out.println("ReMan: URL " + rr.getURLToResource());
                        evt.reply(new GetResourceReaderViaHeuristicRepEvt(this._thisModule, rr, 2));
                        return;
                     } catch (ResioXcp resioXcp2) {}
                  }
               }
            } catch (ResioXcp resioXcp3) {}
         }
         //try folder name heuristic
         try {
            // Stage 3 repeats the stage-2 search in the target folder and runs whenever the
            // name-search preconditions hold, including when stage 2 already failed.
            Vector vResources = this._rawClient.getFolderTOC(evt._serverId, evt._folderId, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
            int count = vResources.size();
            int length = evt._resourceNames.length;
            ResourceInfo[] ris = new ResourceInfo[length];
            for (int i = 0; i < length; i++) {
               ris[i] = null;
            }
            for (int i = 0; i < count; i++) {
               ResourceInfo ri = (ResourceInfo)vResources.elementAt(i);
               if (ri.getResourceMIMETypeRef().getMajorType().equalsIgnoreCase(evt._mimeType.getMajorType())) {
                  for (int j = 0; j < length; j++) {
                     if (ri.getResourceName().equalsIgnoreCase(evt._resourceNames[j])) {
                        ris[j] = ri;
                     }
                  }
               }
            }
            // As in stage 2, candidates are tried in the caller's order and a reader failure only
            // moves on to the next matched name.
            for (int i = 0; i < length; i++) {
               if (ris[i] != null) {
                  try {
                     System.out.println("ReMan: ServerID " + evt._serverId);
                     System.out.println("ReMan: FolderID " + evt._folderId);
                     System.out.println("ReMan: ResourceID " + ris[i].getResourceId());
                     rr = this._rawClient.getResourceReader(evt._serverId, evt._folderId, ris[i].getResourceId(), evt._partName, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
                     if (vPartReaderInfos != null) {
                        rr.put("part.Reader.Infos", vPartReaderInfos);
                     }
                     System.out.println("ReMan: URL " + rr.getURLToResource());
                     evt.reply(new GetResourceReaderViaHeuristicRepEvt(this._thisModule, rr, 3));
                     return;
                  } catch (ResioXcp resioXcp4) {}
               }
            }
         } catch (ResioXcp resioXcp5) { }
      }
      // Reached only after stage 1 failed with code 39 and no name search succeeded, so finalXcp
      // is always that stage-1 error here.
      evt.reply(new GetResourceReaderViaHeuristicRepEvt(this._thisModule, finalXcp));
   }

   /**
    * Deletes the resource on the server. The success reply echoes the server, folder and resource
    * ids, so receivers can tell which entry to drop without keeping the request.
    */
   public void handleRemoveResourceEvt(RemoveResourceEvt evt) throws Exception {
      RemoveResourceRepEvt repEvt;
      try {
         this._rawClient.deleteResourceFromFolder(evt._serverId, evt._folderId, evt._resourceId, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         repEvt = new RemoveResourceRepEvt(this._thisModule, evt._serverId, evt._folderId, evt._resourceId);
      } catch (ResioXcp resioXcp) {
         repEvt = new RemoveResourceRepEvt(this._thisModule, resioXcp);
      }
      evt.reply(repEvt);
   }

   /**
    * Reads one resource's info and tags it with its server and folder ids. A null result is turned
    * into a NullPointerException; the ResioXcp catch does not handle that, so it propagates out of
    * the handler instead of becoming a reply.
    */
   public void handleGetResourceInfoEvt(GetResourceInfoEvt evt) throws Exception {
      GetResourceInfoRepEvt repEvt;
      try {
         ResourceInfo ri = this._rawClient.getResourceInfo(evt._serverId, evt._folderId, evt._resourceId, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         // This guard stops an untagged null from reaching the reply, where a receiver would fail
         // later with no context.
         if (ri == null) {
            throw new NullPointerException("ResourceManagerMod::handleGetResourceInfoEvt:ri");
         }
         ri.cacheProjectId(evt._folderId);
         ri.cacheServerId(evt._serverId);
         repEvt = new GetResourceInfoRepEvt(this._thisModule, ri);
      } catch (ResioXcp resioXcp) {
         repEvt = new GetResourceInfoRepEvt(this._thisModule, resioXcp);
      }
      evt.reply(repEvt);
   }

   /**
    * Writes the new info and then reads it back, so the reply holds the info as the server stored
    * it rather than the caller's copy. If the write succeeds but the read fails, the caller gets
    * an error reply even though the change was already made.
    */
   public void handleSetResourceInfoEvt(SetResourceInfoEvt evt) throws Exception {
      SetResourceInfoRepEvt repEvt;
      try {
         this._rawClient.setResourceInfo(evt._serverId, evt._folderId, evt._resourceId, evt._resourceInfo, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         // The read-back uses the same credentials, ACL helper and progress reporter as the write.
         ResourceInfo revisedRi = this._rawClient.getResourceInfo(evt._serverId, evt._folderId, evt._resourceId, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         revisedRi.cacheProjectId(evt._folderId);
         revisedRi.cacheServerId(evt._serverId);
         repEvt = new SetResourceInfoRepEvt(this._thisModule, revisedRi);
      } catch (ResioXcp resioXcp) {
         repEvt = new SetResourceInfoRepEvt(this._thisModule, resioXcp);
      }
      evt.reply(repEvt);
   }

   /**
    * The server's ServiceResponse carries the ACL as its return value along with a principal, and
    * both go into the reply. The cast requires the return value to be a ProjectACL.
    */
   public void handleGetProjectACLEvt(GetProjectACLEvt evt)
   {
      GetProjectACLRepEvt repEvt;
      try {
         ServiceResponse returnedValue = this._rawClient.getProjectACL(evt._serverId, evt._folderId, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         // A return value of any other type throws ClassCastException, which the ResioXcp catch
         // does not handle.
         ProjectACL projectACL = (ProjectACL)returnedValue.getReturnValue();
         repEvt = new GetProjectACLRepEvt(this._thisModule, projectACL, returnedValue.getPrincipal());
      } catch (ResioXcp rx) {
         repEvt = new GetProjectACLRepEvt(this._thisModule, rx);
      }
      evt.reply(repEvt);
   }

   public void handleGetProjectAclInfoEvt(GetProjectAclInfoEvt evt)
   {
      GetProjectAclInfoRepEvt repEvt;
      try {
         ProjectAclInfo projectACL = this._rawClient.getProjectAclInfo(evt._serverId, evt._folderId, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         repEvt = new GetProjectAclInfoRepEvt(this._thisModule, projectACL);
      } catch (ResioXcp rx) {
         repEvt = new GetProjectAclInfoRepEvt(this._thisModule, rx);
      }
      evt.reply(repEvt);
   }

   /**
    * Besides the ACL, the call passes the event's _accountPasswords. The success reply carries the
    * ACL that was sent, not one read back from the server.
    */
   public void handleSetProjectACLEvt(SetProjectACLEvt evt)
   {
      SetProjectACLRepEvt repEvt;
      try {
         this._rawClient.setProjectACL(evt._serverId, evt._folderId, evt._projectACL, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._accountPasswords, evt._progressReporter);
         // No read-back is done, unlike handleSetResourceInfoEvt, so any change the server makes
         // to the stored ACL does not show in this reply.
         repEvt = new SetProjectACLRepEvt(this._thisModule, evt._projectACL);

      } catch (ResioXcp rx) {
         repEvt = new SetProjectACLRepEvt(this._thisModule, rx);
      }
      evt.reply(repEvt);
   }

   /**
    * Pass-through: stores the ProjectAclInfo and replies with the object that was sent.
    */
   public void handleSetProjectAclInfoEvt(SetProjectAclInfoEvt evt)
   {
      SetProjectAclInfoRepEvt repEvt;
      try {
         this._rawClient.setProjectAclInfo(evt._serverId, evt._folderId, evt._projectAclInfo, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         repEvt = new SetProjectAclInfoRepEvt(this._thisModule, evt._projectAclInfo);
      } catch (ResioXcp rx) {
         repEvt = new SetProjectAclInfoRepEvt(this._thisModule, rx);
      }
      evt.reply(repEvt);
   }

   /**
    * Receives the answer to a root-directory change. A failure reopens the dialog and posts its
    * new event, so the user is asked again until a change succeeds. A success refreshes the local
    * server id, its root info and its cached name, then posts ResMngrReadyEvt if startup never
    * did, or RootDirectoryChangedEvt otherwise.
    */
   public void handleChangeRootDirectoryRepEvt(ChangeRootDirectoryRepEvt evt)
   {
      // The dialog posts a new change request, whose reply comes back to this same handler; that
      // is how the retry repeats.
      if (evt._exception != null) {
         RootDirDialog rd = new RootDirDialog(this._thisModule, this._cmapSettings, BasicMod.getActiveCoreWnd());
         rd.centerOnScreen();
         rd.showDlg();
         ModuleEvt me = rd.getEvent();
         try {
            this._core.postModuleEvt(me);
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         // These steps mirror the success path of initLocalServer, so the local root info and its
         // label stay consistent after a change.
         try {
            this._localServerId = this._serverList.getLocalServerId();
            this._localRootResourceInfo = this._rawClient.getRootResourceInfo(this._localServerId, "guest", "guest", null, null);
            this._localRootResourceInfo.setResourceName(this._i18N.getString("myCMaps"));
            this._localRootResourceInfo.cacheServerId(this._localServerId);
            this._serverNameCache.put(this._localServerId, this._i18N.getString("myCMaps"));
            // The flag guarantees ResMngrReadyEvt is posted once: either here, after a startup
            // that had no local server, or in initCompleted.
            if (this._postedResMngrReadyEvt) {
               this._core.postModuleEvt(new RootDirectoryChangedEvt(this._thisModule));
            } else {
               this._core.postModuleEvt(new ResMngrReadyEvt(this._thisModule));
               this._postedResMngrReadyEvt = true;
            }
         } catch (Exception xcp) {
            xcp.printStackTrace();
         }
      }
   }

   /**
    * Gets the chain of ResourceInfos from the server and appends one final element for the server
    * itself. For the local server that element is the cached local root; for any other server it
    * is the cached PlaceInfo, or null when handleGetPlaceInfoEvt never ran for that server.
    */
   public void handleGetResourceInfoPathToResourceEvt(GetResourceInfoPathToResourceEvt evt)
   {
      GetResourceInfoPathToResourceRepEvt repEvt;
      try {
         Vector vResourceInfos = this._rawClient.getResourceInfoPathToResource(evt._serverId, evt._folderId, evt._resourceId, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"));
         // The comparison uses ObjectId.equals with the id set by initLocalServer or by the last
         // root-directory change.
         if (evt._serverId.equals(this._localServerId))
            vResourceInfos.addElement(this._localRootResourceInfo);
         else
            vResourceInfos.addElement(this._placeInfoCache.get(evt._serverId));
         repEvt = new GetResourceInfoPathToResourceRepEvt(this._thisModule, vResourceInfos);
      } catch (ResioXcp rx) {
         repEvt = new GetResourceInfoPathToResourceRepEvt(this._thisModule, rx);
      }
      evt.reply(repEvt);
   }

   /**
    * Turns the server's ResourceInfo chain into a list of names and ends it with the server's
    * display name. Element 0 is dropped unless _includeResourceName is set. Example: with three
    * infos and the flag false, the names of elements 1 and 2 are added and then the server name,
    * giving three entries.
    */
   public void handleGetFolderPathToResourceEvt(GetFolderPathToResourceEvt evt) {
      GetFolderPathToResourceRepEvt repEvt;
      try {
         Vector vResourceInfos = this._rawClient.getResourceInfoPathToResource(evt._serverId, evt._folderId, evt._resourceId, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"));
         Vector vPath = new Vector();
         // Starting at index 1 is what leaves out element 0, the resource's own name.
         int startElement = evt._includeResourceName ? 0 : 1;
         for (int i = startElement; i < vResourceInfos.size(); i++){
            vPath.addElement(((ResourceInfo)vResourceInfos.elementAt(i)).getResourceName());
         }
         // The name comes from the cache filled by initLocalServer, handleGetPlaceInfoEvt and
         // handleGetPlacesEvt; a server seen by none of them is labelled with the localized
         // "unknown".
         String serverName = (String)this._serverNameCache.get(evt._serverId);
         if (serverName == null)
            serverName = this._i18N.getString("unknown");
         vPath.addElement(serverName);
         repEvt = new GetFolderPathToResourceRepEvt(this._thisModule, vPath);
      } catch (ResioXcp rx) {
         repEvt = new GetFolderPathToResourceRepEvt(this._thisModule, rx);
      }
      evt.reply(repEvt);
   }

   /**
    * Same as handleGetFolderPathToResourceEvt, except that PathToResourceUtils builds the name
    * list from the chain, honouring _includeResourceName, before the server name is appended.
    */
   public void handleGetKnowledgeModelPathToResourceEvt(GetKnowledgeModelPathToResourceEvt evt) {
      GetKnowledgeModelPathToResourceRepEvt repEvt;
      try {
         Vector vResourceInfos = this._rawClient.getResourceInfoPathToResource(evt._serverId, evt._folderId, evt._resourceId, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"));
         // The server name is appended to the vector that PathToResourceUtils returns, so that
         // utility must return a vector that can be added to.
         Vector vKMPath = PathToResourceUtils.getKnowledgeModelPath(vResourceInfos, evt._includeResourceName);
         String serverName = (String)this._serverNameCache.get(evt._serverId);
         if (serverName == null)
            serverName = this._i18N.getString("unknown");
         vKMPath.addElement(serverName);
         repEvt = new GetKnowledgeModelPathToResourceRepEvt(this._thisModule, vKMPath);
      } catch (ResioXcp rx) {
         repEvt = new GetKnowledgeModelPathToResourceRepEvt(this._thisModule, rx);
      }
      evt.reply(repEvt);
   }

   /**
    * Writes an in-memory Resource to the destination under guest credentials and then completes it
    * with the source's other parts. Order: begin, or begin replacing on code 37 with overwrite;
    * write the "cmap" part from dstResource; run the part writers; copy the remaining source
    * parts; finish. Any error other than code 37 with overwrite aborts before anything is written.
    */
   private ResourceInfo copyResource(ObjectId srcServerId, ObjectId srcFolderId, ObjectId srcResourceId, ObjectId dstServerId, ObjectId dstFolderId, ResourceInfo dstResourceInfo, Resource dstResource, ACLXcpHelper helper, boolean overwrite) throws Exception {
      WriteToken token = null;
      boolean replacing = false;
      try {
         token = this._rawClient.beginWritingResource(dstServerId, dstFolderId, dstResourceInfo, "guest", "guest", helper, null);
      } catch (ResioXcp resioXcp) {
         //code 37 carries the id of the existing resource, which is replaced when overwriting
         if (resioXcp.getCode() == 37 && overwrite) {
            replacing = true;
            ObjectId sharedResourceId = new ObjectId(resioXcp.getInformation());
            token = this._rawClient.beginReplacingResource(dstServerId, dstFolderId, dstResourceInfo, sharedResourceId, "guest", "guest", helper, null);
            // Adopting the existing resource's id keeps the replaced resource's identity, and the
            // Resource is relinked to the updated info so that its "cmap" content is written under
            // that id.
            dstResourceInfo.setNewResourceId(sharedResourceId);
            dstResource.setResourceInfoRef(dstResourceInfo);
         } else
            throw resioXcp;
      }
      MIMEType sourceMIMEType = dstResourceInfo.getResourceMIMETypeRef();
      dstResourceInfo.cacheServerId(dstServerId);
      ClientWriter clientWriter = null;
      Vector vWrittenPartNames = new Vector();
      // The principal part is always named "cmap" and takes the destination info's MIME type.
      clientWriter = new ClientWriter(token, dstServerId, "cmap", sourceMIMEType.toString(), dstResourceInfo);
      clientWriter.writeResource(dstResource);
      vWrittenPartNames.addElement("cmap");
      // The part writers get dstResource as their data and append the names of the parts they
      // write to vWrittenPartNames, so copyExistingParts will not copy over those parts.
      this.writePartsWithPartWriters(token, dstServerId, dstResourceInfo, dstResource, vWrittenPartNames, null);
      // Runs after the part writers so that only source parts nobody regenerated are copied across
      // unchanged.
      this.copyExistingParts(token, srcServerId, srcFolderId, srcResourceId, dstServerId, dstResourceInfo, dstResource, helper, vWrittenPartNames);
      // The write is finished with an empty table of parts to delete; the table that
      // writePartsWithPartWriters returns is not used on this path.
      ResourceInfo newResourceInfo;
      if (replacing)
         newResourceInfo = this._rawClient.doneReplacingResource(dstServerId, token, new Hashtable());
      else
         newResourceInfo = this._rawClient.doneWritingResource(dstServerId, token, new Hashtable());
      return newResourceInfo;
   }

   /**
    * Copies the source resource's remaining parts into the open write, byte for byte with their
    * recorded MIME types. Example: source parts {cmap, thumb, notes} with written names {cmap,
    * thumb} leave only notes to copy. If the server reports no part table, nothing is copied.
    */
   private void copyExistingParts(WriteToken token, ObjectId srcServerId, ObjectId srcFolderId, ObjectId srcResourceId, ObjectId dstServerId, ResourceInfo dstResourceInfo, Resource dstResource, ACLXcpHelper helper, Vector vPartsNotToCopy) throws Exception {
      System.out.println("copyExistingParts: parts not to copy:" + vPartsNotToCopy);
      // The table maps each part name to its MIME type string. It is looked up by server and
      // resource id only, so the source folder plays no part in this lookup.
      Hashtable partTable = this._rawClient.getResourceParts(srcServerId, srcResourceId);
      if (partTable != null) {
         // Removing names from a copy of the key set leaves the server's table unchanged; names
         // that the table does not hold are ignored.
         Vector allParts = new Vector(partTable.keySet());
         System.out.println("copyExistingParts: all parts:" + allParts);
         for (Object part : vPartsNotToCopy) {
            allParts.remove(part);
         }
         // The unchecked cast relies on every part name in the table being a String.
         for (String partName : (Vector<String>)allParts) {
            String partMIMEType = (String)partTable.get(partName);
            System.out.println("copyExistingParts: copying existing part " + partName + "," + partMIMEType);
            ResourceReader partRR = this._rawClient.getResourceReader(srcServerId, srcFolderId, srcResourceId, partName, "guest", "guest", helper, null);
            ClientWriter partClientWriter;
            byte[] partData;
            int partDataByteCount;
            try {
               partClientWriter = new ClientWriter(token, dstServerId, partName, partMIMEType, dstResourceInfo);
               // The whole part is buffered in memory; its length is cast to int, so the size of a
               // part copied this way is bounded by what an int and a byte array can hold.
               partData = new byte[ (int)partRR.getResourceLength() ];
               partDataByteCount = partRR.readResourceBytes(partData, 0, partData.length);
            } finally {
               // The reader is closed even when creating the writer or reading fails, before the
               // error propagates out of the copy.
               partRR.closeResource();
            }
            // Only the number of bytes actually read is written, so a read that returns fewer
            // bytes than the declared length writes a shorter part.
            partClientWriter.writeResourceBytes(partData, 0, partDataByteCount);
         }
      } else {
         System.out.println("copyExistingParts: partTable is null");
      }
   }

   /**
    * Chooses among three copy paths. When the event carries an in-memory destination Resource,
    * copyResource writes it and pulls the remaining source parts. Within one server, the server
    * copies the resource itself. Between servers, the source is opened and its URL is saved
    * through saveResource. The first and third paths turn any Throwable into an error reply; the
    * same-server path catches only ResioXcp.
    */
   public void handleCopyResourceEvt(CopyResourceEvt evt) throws Exception {
      String funcname = "RM::handleCopyResourceEvt: ";
      System.out.println(funcname + "==============================");
      CopyResourceRepEvt repEvt = null;
      // Whenever _dstResource is set, this path wins even within one server, and it writes with
      // guest credentials rather than the event's destination account.
      if (evt._dstResource != null) {
         try {
            ResourceInfo movedResourceInfo = this.copyResource(evt._srcServerId, evt._srcFolderId, evt._srcResourceId, evt._dstServerId, evt._dstFolderId, evt._dstResourceInfo, evt._dstResource, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._overwrite);
            repEvt = new CopyResourceRepEvt(this._thisModule, evt._srcServerId, evt._srcFolderId, evt._srcResourceId, movedResourceInfo);
         } catch (Throwable e) {
            repEvt = new CopyResourceRepEvt(this._thisModule, convertToResio(e));
         }
      } else {
         if (evt._srcServerId.equals(evt._dstServerId)) { //copy within the same server
            try {
               System.out.println(funcname + "Copying to dstResourceInfo where resourceName == " + TextUtils.quote(evt._dstResourceInfo.getResourceName()) +
                     " and filename == " + TextUtils.quote(evt._dstResourceInfo.getFilename()));
               ResourceInfo dstResourceInfo = this._rawClient.copyResource(evt._srcServerId, evt._srcFolderId, evt._srcResourceId, evt._srcAccount, evt._srcPassword, evt._dstFolderId, evt._dstResourceInfo, evt._dstAccount, evt._dstPassword, evt._overwrite, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
               repEvt = new CopyResourceRepEvt(this._thisModule, evt._srcServerId, evt._srcFolderId, evt._srcResourceId, dstResourceInfo);
            } catch (ResioXcp rx) {
               repEvt = new CopyResourceRepEvt(this._thisModule, rx);
            }
         } else { //copy between different servers
            try {
               // Passing null as the part name opens the resource for the URL that the destination
               // write streams from.
               ResourceReader rr = this._rawClient.getResourceReader(evt._srcServerId, evt._srcFolderId, evt._srcResourceId, null, evt._srcAccount, evt._srcPassword, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
               // savePrincipalPart is true, so the principal part is streamed from the source URL,
               // and the part writers receive that URL as their data. The destination account and
               // password control the write.
               ResourceInfo dstResourceInfo = this.saveResource(evt._dstServerId, evt._dstFolderId, evt._dstResourceInfo, null, rr.getURLToResource(), true, evt._dstAccount, evt._dstPassword, evt._progressReporter, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._overwrite);
               repEvt = new CopyResourceRepEvt(this._thisModule, evt._srcServerId, evt._srcFolderId, evt._srcResourceId, dstResourceInfo);
            } catch (Throwable e) {
               repEvt = new CopyResourceRepEvt(this._thisModule, convertToResio(e));
            }
         }
      }
      evt.reply(repEvt);
   }

   /**
    * Moves are a single server call within the source server; the event names no destination
    * server. The reply echoes the source ids together with the info returned for the moved
    * resource.
    */
   public void handleMoveResourceEvt(MoveResourceEvt evt) throws Exception {
      MoveResourceRepEvt repEvt;
      try {
         ResourceInfo movedResourceInfo = this._rawClient.moveResource(evt._srcServerId, evt._srcFolderId, evt._srcResourceId, evt._srcAccount, evt._srcPassword, evt._dstFolderId, evt._dstAccount, evt._dstPassword, evt._overwrite, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         repEvt = new MoveResourceRepEvt(this._thisModule, evt._srcServerId, evt._srcFolderId, evt._srcResourceId, movedResourceInfo);
      } catch (ResioXcp rx) {
         repEvt = new MoveResourceRepEvt(this._thisModule, rx);
      }
      evt.reply(repEvt);
   }
   
   /**
    * Reads the local server id from ServerList on each call rather than from _localServerId. It is
    * converted through its string form into a ServerId. Errors are not caught, so a missing local
    * server leaves this handler without a reply.
    */
   public void handleGetLocalServerIdEvt(GetLocalServerIdEvt evt) throws Exception {
      ServerId lsid = new ServerId(this._serverList.getLocalServerId().toString());
      evt.reply(new GetLocalServerIdRepEvt(this._thisModule, lsid));
   }
   
   /**
    * Every failure of the save, of any type, is converted to a ResioXcp and returned in the reply,
    * so the caller always gets an answer once the save has been attempted.
    */
   public void handleSaveResourceEvt(SaveResourceEvt evt) {
      String funcname = "RM::handleSaveResourceEvt: ";
      // The log line reads evt._resourceInfo before the try block, so the event must carry a
      // resource info.
      System.out.println("************* " + funcname + "rid " + evt._resourceInfo.getResourceId() + " resId " + evt._resourceInfo.getId());
      ResourceInfo resourceInfo = null;
      SaveResourceRepEvt repEvt;
      try {
         resourceInfo = this.saveResource(evt._serverId, evt._folderId, evt._resourceInfo, evt._resource, evt._url, evt._savePrincipalPart, evt._account, evt._password, evt._progressReporter, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._overwrite);
         repEvt = new SaveResourceRepEvt(this._thisModule, resourceInfo);
      } catch (Throwable resioXcp) {
         repEvt = new SaveResourceRepEvt(this._thisModule, ResioXcp.convertToResio(resioXcp));
      }
      evt.reply(repEvt);
   }

   /**
    * Writes one resource from either a URL or an in-memory Resource, preferring the URL when both
    * are given. The principal "cmap" part is written only when savePrincipalPart is true; part
    * writers always run and receive the same data object. Parts that the writers flag for deletion
    * are handed to the done call, which finishes either a new write or a replacement.
    */
   private ResourceInfo saveResource(ObjectId sid, ObjectId pid, ResourceInfo ri, Resource resource, URL url, boolean savePrincipalPart, String account, String password, ProgressReporter pr, ACLXcpHelper helper, boolean overwrite) throws ResioXcp, IOException {
      String funcname = "RM::saveResource: ";
      WriteToken token = null;
      boolean replacing = false;
      try {
         // Error code 37 with overwrite switches to replacing the existing resource, whose id
         // comes with the error; any other error, or code 37 without overwrite, propagates to the
         // caller.
         token = this._rawClient.beginWritingResource(sid, pid, ri, account, password, helper, pr);
      } catch (ResioXcp resioXcp) {
         //code 37 carries the id of the existing resource, which is replaced when overwriting
         if (resioXcp.getCode() == 37 && overwrite) {
            replacing = true;
            ObjectId sharedResourceId = new ObjectId(resioXcp.getInformation());
            token = this._rawClient.beginReplacingResource(sid, pid, ri, sharedResourceId, account, password, helper, pr);
            ri.setNewResourceId(sharedResourceId);
            // Only an in-memory Resource needs relinking to the updated info; a URL source has
            // nothing to relink.
            if (resource != null)
               resource.setResourceInfoRef(ri);
         } else
            throw resioXcp;
      }
      // The MIME type from the info becomes the type of the "cmap" part and also selects which
      // part writers run.
      MIMEType mimeType = ri.getResourceMIMETypeRef();
      ri.cacheServerId(sid);
      ClientWriter clientWriter = null;
      // The writer is created even when savePrincipalPart is false; in that case nothing is
      // written through it.
      clientWriter = new ClientWriter(token, sid, "cmap", mimeType.toString(), ri);
      Hashtable htPartsToDelete = new Hashtable();
      ProgressReporter pr_ = null;
      Object data = null;
      // With savePrincipalPart false, only the writers' parts change, and the existing principal
      // part is kept untouched.
      if (url != null) {
         data = url;
         if (savePrincipalPart)
            clientWriter.writeResource(url);
      } else {
         data = resource;
         if (savePrincipalPart)
            clientWriter.writeResource(resource);
      }
      // The table returned here lists parts whose writers returned a DeleteResourcePart; the done
      // call below receives it.
      htPartsToDelete = this.writePartsWithPartWriters(token, sid, ri, data, pr);
      // Which done call runs must match how the write began, so the replacing flag is carried from
      // the begin step to here.
      ResourceInfo newResourceInfo;
      if (replacing)
         newResourceInfo = this._rawClient.doneReplacingResource(sid, token, htPartsToDelete);
      else
         newResourceInfo = this._rawClient.doneWritingResource(sid, token, htPartsToDelete);
      return newResourceInfo;
   }
   
   /**
    * Convenience form for callers that do not need the written part names; the names go into a new
    * vector that is then discarded.
    */
   private Hashtable writePartsWithPartWriters(WriteToken token, ObjectId sid, ResourceInfo ri, Object data, ProgressReporter pr) throws IOException, ResioXcp{
      return writePartsWithPartWriters(token, sid, ri, data,new Vector(),pr);
   }
   /**
    * Runs each part writer registered for the resource's lowercased MIME type, in stored order,
    * which is descending priority. Each writer turns the data into PartWriterData entries, and
    * each entry with data is written as a named part. Every written name is appended to
    * vWrittenPartNames, and the names of parts to delete are collected into the returned table.
    */
   private Hashtable writePartsWithPartWriters(WriteToken token, ObjectId sid, ResourceInfo ri, Object data, Vector vWrittenPartNames,
                                               ProgressReporter pr /*not used currently*/    ) throws IOException, ResioXcp {
      String funcname = "RM::writePartsWithPartWriters: ";
      Hashtable htPartsToDelete = new Hashtable();
      MIMEType mimeType = ri.getResourceMIMETypeRef();
      // With no writers registered for the type, an empty table is returned and vWrittenPartNames
      // stays unchanged.
      Vector vPartWriterInfos = (Vector)this._partWriters.get(mimeType.toString().toLowerCase());
      if (vPartWriterInfos != null) {
         int num = vPartWriterInfos.size();
         // A writer that throws from getData is logged and skipped; the writers after it still
         // run.
         for (int i = 0; i < num; i++) {
            PartWriterInfo pwi = (PartWriterInfo)vPartWriterInfos.elementAt(i);
            String registrantName = pwi.getRegistrantName();
            System.out.println(funcname + "Examining registrantName " + registrantName);
            PartWriter partWriter = pwi.getPartWriter();
            Vector vPartWriterData = null;
            // The data is whatever the caller passed, a URL or a Resource in the calling paths, so
            // each writer must handle both kinds.
            try {
               vPartWriterData = partWriter.getData(data);
            } catch (Throwable t) {
              t.printStackTrace();  
            }
            if (vPartWriterData != null) {
               int size = vPartWriterData.size();
               for (int j = 0; j < size; j++) {
                  PartWriterData pwd = (PartWriterData)vPartWriterData.elementAt(j);
                  if (pwd != null) {
                     Object partData = pwd.getGeneratedData();
                     String partMIMEType = pwd.getMIMEType();
                     String partName = pwd.getPartName();
                     if (partData != null) {
                        vWrittenPartNames.addElement(partName);
                        System.out.println(funcname + "partWriter for partName " + partName + " mimeType " + partMIMEType + " returned data of type " + partData);
                        ClientWriter partClientWriter = null;
                        partClientWriter = new ClientWriter(token, sid, partName, partMIMEType, ri);
                        // Branch order matters: File, URL, String and byte[] all implement
                        // Serializable, so each must be tested before the generic Serializable
                        // branch, or it would be Java-serialized instead of written as its
                        // content. A part being deleted is also listed in vWrittenPartNames, so
                        // copyExistingParts will not copy it back.
                        if (partData instanceof DeleteResourcePart)
                           htPartsToDelete.put(partName, partName);
                        else if (partData instanceof File) {
                           // A File is written through its URL and then deleted. deleteOnExit is
                           // set first, so the file is still removed when the JVM exits if writing
                           // throws before the delete.
                           System.out.println(funcname + "the data is a File (" + ( (File)partData).getAbsolutePath() + ")");
                           ( (File)partData).deleteOnExit();
                           partClientWriter.writeResource( ( (File)partData).toURL());
                           System.out.println(funcname + "We wrote the resource so now we delete the tmp file " + TextUtils.quote( ( (File)partData).getAbsolutePath()));
                           ( (File)partData).delete();
                        } else if (partData instanceof URL) {
                           System.out.println(funcname + "the data is a URL (" + ( (URL)partData).toString() + ")");
                           // A URL is streamed by the ClientWriter, which reads the content from
                           // that location.
                           partClientWriter.writeResource( (URL)partData);
                        } else if (partData instanceof Resource) {
                           System.out.println(funcname + "the data is a Resource (" + partData.getClass().getName() + ")");
                           partClientWriter.writeResource( (Resource)partData);
                        } else if (partData instanceof String) {
                           System.out.println(funcname + "the data is a String ('" + (String)partData + "').");
                           partClientWriter.writeResource( (String)partData);
                        } else if (partData instanceof byte[]) {
                           System.out.println(funcname + "the data is a byte[].");
                           // A byte array is written whole, from offset 0 for its full length.
                           byte[] bData = (byte[])partData;
                           partClientWriter.writeResourceBytes(bData, 0, bData.length);
                        } else if (partData instanceof Serializable) {
                           // Any other Serializable value is stored as Java serialization bytes.
                           // The 30 KiB size is only the initial buffer; the stream grows as
                           // needed, and a reader of this part must deserialize it.
                           ByteArrayOutputStream baos = new ByteArrayOutputStream(30 * 1024);
                           ObjectOutputStream oos = new ObjectOutputStream(baos);
                           oos.writeObject(partData);
                           oos.flush();
                           oos.close();
                           baos.close();
                           byte[] bData = baos.toByteArray();
                           partClientWriter.writeResourceBytes(bData, 0, bData.length);
                        } else if (partData == null) {
                           System.out.println(funcname + "The partWriter returned NULL for the data to be saved " + " so we we'll preserve existing part for " + partName);
                        } else {
                           System.out.println(
                                 funcname + "data of type " + partData.getClass().getName() + " is not a URL, Resource, filename, or byte[]," +
                                 " so we can't handle it.");
                        }
                     } else {
                        System.out.println(funcname +"partWriter for partName " + partName + " mimeType " + partMIMEType + " returned null for its data.");
                     }
                  } else {
                     System.out.println(funcname +"Unexpected null value in partWriterData vector for registrant " + registrantName);
                  }
               }
            } else
               System.out.println(funcname + "No data for registrantName " + registrantName);
         }
      }
      return htPartsToDelete;
   }

   /**
    * Sends a service request to the server in order to fulfill a given operation.
    * @param  craft  ServiceRequestEvt The already constructed event that can be either a CollaborationReqToServiceEvt or
    * ServiceRequestEvt.  It should know what service it is connecting with and to which server
    * to confirm that the service can be reached.  It also carries the objects that are being passed
    * in order to accomplish the intended purpose of the service.
    * @return ServiceRequestRepEvt  The reply event returned by the server if successful, or the
    * requestor's own reply event with the exception set inside if the server couldn't be reached,
    * or null if there is nothing to reply with.
    */
   public ServiceRequestRepEvt handleServiceRequest(ServiceRequestEvt craft) {
      // The function name printed in these logs says ServiceRequestMod, although the method lives
      // in this module.
      String funcname = "ServiceRequestMod::handleServiceRequest: ";
      System.out.println(funcname + "evt._serverId = " + craft._serverId + " evt._serviceName = "
                         + craft._serviceName + " evt._serviceFunction = " + craft._serviceFunction);
      ServiceRequestRepEvt repEvt = null;
      GenericXcp gXcp = null;
      Object o = null;
      // Any Throwable from the request, including a reply of the wrong type failing the cast,
      // becomes a GenericXcp, and repEvt stays null.
      try {
         repEvt = (ServiceRequestRepEvt) RequestHandler.sendServerRequest(craft._serverId, craft.getServiceName(), craft);
      } catch (Throwable x) {
         gXcp = GenericXcp.convertToGeneric(x);
      }
      if (gXcp != null) {
         System.out.println(funcname + "The call to RequestHandler.sendServerRequest caused the following exception.");
         gXcp.printStackTrace();
      }
      
      // A server reply is forwarded only when the request carries a reply template. Without one,
      // nothing is replied and the method returns null even though the server answered.
      if (repEvt != null) { // we obtained a repEvt
         // The server's reply event is passed on as it is, not copied into the requestor's
         // template.
         if (craft._serviceRequestRepEvt != null) {
            craft.reply(repEvt);
            o = repEvt;
         }
      } else { // no repEvt came back from the server
         if (craft._serviceRequestRepEvt != null) {
            //the requestor expects a reply, so the exception is put inside its reply event
            System.out.println(funcname + "We didn't reach the server, but the requestor is expecting a reply event of type "
                               + craft._serviceRequestRepEvt);
            if (gXcp != null) {
               System.out.println(funcname + "Setting the following exception into FailedEvt " + craft._serviceRequestRepEvt);
               gXcp.printStackTrace();
            }
            // For a collaboration request, the template must be a
            // CollaborationReplyFromServiceEvt; it receives the lock owner's client id and the
            // map's id and name, so the requestor can tell which map the failure concerns.
            if (craft instanceof CollaborationReqToServiceEvt) {
               System.out.println("I HAVE A COLLABORATION REQ THAT FAILED");
               ( (CollaborationReplyFromServiceEvt) craft._serviceRequestRepEvt).setLockOwnerClientId(
                     ( (CollaborationReqToServiceEvt) craft).getLockOwnerClientId());
               ( (CollaborationReplyFromServiceEvt) craft._serviceRequestRepEvt).setMapId(
                     ( (CollaborationReqToServiceEvt) craft).getCMapId());
               ( (CollaborationReplyFromServiceEvt) craft._serviceRequestRepEvt).setMapName(
                     ( (CollaborationReqToServiceEvt) craft).getCMapName());
            }

            // The template is marked as coming from this module before it is sent back as the
            // reply.
            craft._serviceRequestRepEvt.setModule(this._thisModule);
            if (gXcp != null) {
               craft._serviceRequestRepEvt.setException(gXcp);
               System.out.println(funcname + "Calling evt.reply with the exception inside the reply event " + craft._serviceRequestRepEvt.getClass().getName());
            }
            else {
               //neither a reply nor an exception came back
               System.out.println("ERROR in ResourceManagerMod::handleServiceRequestEvt!!!!:\n" + 
                                  "A null object was returned when we tried to call the server, but no exception was thrown.\n" + 
                                  "The module posting the event is expecting a reply and we neither have\n" +
                                  "an object nor an exception to reply with.");
            }
            // The template is replied to even when no exception was recorded, so the requestor
            // receives a reply that carries neither a result nor an error.
            craft.reply(craft._serviceRequestRepEvt);
            o = craft._serviceRequestRepEvt;
         } else {
            // Without a template there is no reply event to send, so the failure is only logged
            // and the method returns null.
            if (gXcp != null) { //not much we can do
               System.out.println(funcname + ": The request apparently failed and the caller supplied " + "to Reply Evt to put the exception into.");
               gXcp.printStackTrace();
               o = null;
            }
         }
      }
      // The returned event is the one that was replied with, or null when no reply was sent.
      System.out.println(funcname + "returning event " + o);
      return (ServiceRequestRepEvt) o;
   }



   /**
    * Requests a lock with a duration argument of 3,600,000 (60 × 60 × 1000), plus the caller's
    * lock info and type. A granted token is stored in _editLocks, which makes the polling thread
    * start polling that token's server. When another holder already has the lock, the reply
    * carries that holder's lock info.
    */
   public void handleGetResourceLockEvt(GetResourceLockEvt evt) throws Exception {
      String funcname = "RM::handleGetResourceLockEvt: ";
      GetResourceLockRepEvt repEvt = null;
      LockToken lockToken = null;
      try {
         // The event's own lock type and lock info are passed through unchanged to the server.
         lockToken = this._rawClient.getResourceLock(evt._serverId, evt._folderId, evt._resourceId, 60l * 60l * 1000l, evt._lockInfo, evt._account, evt._password, evt._lockType, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
        System.out.println(funcname + "rawClient.getResourceLock returned.");
         repEvt = new GetResourceLockRepEvt(this._thisModule, lockToken);
         // The token is stored as both key and value; with it in the table, the next polling round
         // includes its server.
         this._editLocks.put(lockToken, lockToken);
         System.out.println("lockToken.getServerId() == " + lockToken.getServerId());
         System.out.println("lockToken.getResourceId() == " + lockToken.getResourceId());
      } catch (Throwable xcp) {
         // Only ResourceAlreadyLockedXcp keeps its type in the reply; every other failure is
         // converted to a plain ResioXcp.
         if (xcp instanceof ResourceAlreadyLockedXcp) {
            ResourceAlreadyLockedXcp raxcp = (ResourceAlreadyLockedXcp)xcp;
            repEvt = new GetResourceLockRepEvt(this._thisModule, raxcp, raxcp.getLockInfo());
         } else
            repEvt = new GetResourceLockRepEvt(this._thisModule, convertToResio(xcp));
      }
      evt.reply(repEvt);
   }

   /**
    * Creates a resource and locks it in one server call, with the same reply and _editLocks
    * handling as handleGetResourceLockEvt.
    */
   public void handleCreateResourceAndGetLockEvt(CreateResourceAndGetLockEvt evt) throws Exception {
      String funcname = "handleCreateResourceAndGetLock";
      CreateResourceAndGetLockRepEvt repEvt = null;
      LockToken lockToken = null;
      try {
         lockToken = this._rawClient.createResourceAndGetLock(evt._serverId, evt._folderId, evt._resourceInfo, evt._lockInfo, evt._account, evt._password, (ACLXcpHelper)evt.getTrans("acl.xcp.helper"), evt._progressReporter);
         repEvt = new CreateResourceAndGetLockRepEvt(this._thisModule, lockToken);
         // The new lock is tracked like any other, so the server it lives on gets polled while the
         // lock is held.
         this._editLocks.put(lockToken, lockToken);
      } catch (Throwable xcp) {
         if (xcp instanceof ResourceAlreadyLockedXcp) {
            ResourceAlreadyLockedXcp raxcp = (ResourceAlreadyLockedXcp)xcp;
            repEvt = new CreateResourceAndGetLockRepEvt(this._thisModule, raxcp, raxcp.getLockInfo());
         }
         else
           repEvt = new CreateResourceAndGetLockRepEvt(this._thisModule, convertToResio(xcp));
      }
      evt.reply(repEvt);
   }

   /**
    * The token is removed from _editLocks before the server call, so polling stops for it even
    * when the release fails. The reply carries the token in both outcomes, so the caller can tell
    * which lock the answer concerns.
    */
   public void handleReleaseResourceLockEvt(ReleaseResourceLockEvt evt) throws Exception {
      String funcname = "RM::handleReleaseResourceLock: ";
      ReleaseResourceLockRepEvt repEvt = null;
      this._editLocks.remove(evt._lockToken);
      try {
         // Only the server id taken from the token chooses the server; the third argument is
         // passed as null.
         this._rawClient.releaseResourceLock(evt._lockToken.getServerId(), evt._lockToken,null);
         repEvt = new ReleaseResourceLockRepEvt(this._thisModule, evt._lockToken);
      } catch (Throwable xcp) {
         repEvt = new ReleaseResourceLockRepEvt(this._thisModule, convertToResio(xcp), evt._lockToken);
      }
      evt.reply(repEvt);
   }

   /**
    * Hands the lock to another client. As with release, this client stops tracking the token
    * first, whatever the server answers.
    */
   public void handleTransferResourceLockEvt(TransferResourceLockEvt evt) throws Exception {
      String funcname = "RM::handleTransferResourceLock: ";
      TransferResourceLockRepEvt repEvt = null;
      // Dropping the token here stops this client's polling for that lock's server unless another
      // held lock points to the same server.
      this._editLocks.remove(evt._lockToken);
      try {
         this._rawClient.transferResourceLock(evt._lockToken.getServerId(), evt._lockToken, evt._newClientId);
         repEvt = new TransferResourceLockRepEvt(this._thisModule);
      } catch (Throwable xcp) {
         repEvt = new TransferResourceLockRepEvt(this._thisModule, convertToResio(xcp));
      }
      evt.reply(repEvt);
   }

   /**
    * Adds a part writer under the lowercased MIME type, keeping each list sorted by descending
    * priority. The new entry goes before the first existing entry whose priority is not higher, so
    * among equal priorities the newest comes first. Example: priorities [5, 3] plus a new 3 gives
    * [5, new 3, old 3].
    */
   public void handlePartWriterRegistrationEvt(PartWriterRegistrationEvt evt) {
      String funcname = "RM::handlePartWriterRegistrationEvt: ";
      PartWriterRegistrationRepEvt repEvt = new PartWriterRegistrationRepEvt(this._thisModule);
      System.out.println(funcname + "Registering partWriter " + evt._partWriter + " with registrant name  " + evt._registrantName + " with priority " + evt._priority);
      PartWriterInfo partWriterInfo = new PartWriterInfo(evt._partWriter, evt._registrantName, evt._priority);
      // Lowercasing the key makes lookups in writePartsWithPartWriters independent of the case
      // used at registration.
      Vector vPartWriterInfos = (Vector)this._partWriters.get(evt._mimeType.toLowerCase());
      if (vPartWriterInfos == null) {
         vPartWriterInfos = new Vector();
         this._partWriters.put(evt._mimeType.toLowerCase(), vPartWriterInfos);
      }
      int size = vPartWriterInfos.size();
      int i = 0;
      // The scan stops at the first entry with a priority less than or equal to the new one; if
      // none is found, i equals the list size and the entry is appended.
      for (; i < size; i++) {
         PartWriterInfo pwi = (PartWriterInfo)vPartWriterInfos.elementAt(i);
         if (partWriterInfo.getPriority() >= pwi.getPriority())
            break;
      }
      // Registering the same writer twice adds a second entry, since existing entries are not
      // checked.
      vPartWriterInfos.insertElementAt(partWriterInfo, i);
      evt.reply(repEvt);
   }

   /**
    * Same insertion rule as part writers, but for readers, which also carry the part names they
    * handle. handleGetResourceReaderEvt and the heuristic handler attach these lists to readers.
    */
   public void handlePartReaderRegistrationEvt(PartReaderRegistrationEvt evt) {
      String funcname = "RM::handlePartReaderRegistrationEvt: ";
      PartReaderRegistrationRepEvt repEvt = new PartReaderRegistrationRepEvt(this._thisModule);
      System.out.println(funcname + "Registering partReader " + evt._partReader + " with registrant name  " + evt._registrantName + " with priority " + evt._priority);
      PartReaderInfo partReaderInfo = new PartReaderInfo(evt._partReader, evt._registrantName, evt._partNames, evt._priority);
      // The lowercased key is the same one that handleGetResourceReaderEvt looks up with the
      // resource's MIME type string.
      Vector vPartReaderInfos = (Vector)this._partReaders.get(evt._mimeType.toLowerCase());
      if (vPartReaderInfos == null) {
         vPartReaderInfos = new Vector();
         this._partReaders.put(evt._mimeType.toLowerCase(), vPartReaderInfos);
      }
      int size = vPartReaderInfos.size();
      int i = 0;
      // Ties resolve as for writers: the new reader is placed ahead of earlier readers with equal
      // priority.
      for (; i < size; i++) {
         PartReaderInfo pri = (PartReaderInfo)vPartReaderInfos.elementAt(i);
         if (partReaderInfo.getPriority() >= pri.getPriority())
            break;
      }
      vPartReaderInfos.insertElementAt(partReaderInfo, i);
      evt.reply(repEvt);
   }

   /**
    * Starts one polling thread per call; initCompleted calls it once.
    */
   private void startPollingThread() {
      (new Thread(new PollingThread())).start();
   }

   /**
    * Every five seconds, polls each server that has at least one token in _editLocks, visiting
    * each server once per round even when several locks share it.
    */
   private class PollingThread implements Runnable {
      String funcname = "ResourceManager's PollingThread:";
      public void run() {
         System.out.println(this.funcname);
         int i = 1;
         // i starts at 1 and is never changed, so the loop repeats for as long as the process
         // runs.
         while (i != 0) {
            try {Thread.sleep(5000l);} catch(Exception e){}
            // The enumeration is taken fresh each round, so locks added or removed since the last
            // round are included or dropped.
            Enumeration _lockTokens = ResourceManagerMod.this._editLocks.elements();
            if (_lockTokens.hasMoreElements()) {
               // tst acts as a per-round set of server ids; a second lock on an already polled
               // server is skipped. Example: locks on servers A, A and B give two polls, A then B.
               Hashtable tst = new Hashtable();
               for (; _lockTokens.hasMoreElements(); ) {
                  ObjectId serverId_ = ( (LockToken) _lockTokens.nextElement()).getServerId();
                  if (tst.get(serverId_) == null) {
                     tst.put(serverId_, serverId_);
                     ResourceManagerMod.this.pollServerForEvts(serverId_);
                  }
               }
            }
         }
      }
   }

   /**
    * Fetches queued messages from one remote server and posts each one on the core as a ModuleEvt.
    * The local server is never polled. A failure to post one message is logged and the rest are
    * still posted; a failure of the poll itself is logged and affects only this server for this
    * round.
    */
   private void pollServerForEvts(ObjectId serverId) {
      String funcname = "RM::pollServerForEvts: ";
      Vector evtQueue;
      try {
         // Comparing against ServerList's current local id means locks held on the local server
         // never trigger polling.
         if (serverId.equals(this._serverList.getLocalServerId())) // if server is local
            return;
         // A null queue means there is nothing to post; the log lines before the null check still
         // print.
         evtQueue = this._rawClient.pollForMessages(serverId, null);
         System.out.println("pollServerForEvts: polled server " + serverId.toString());
         System.out.println("pollServerForEvts: moduleEvts == " + evtQueue);
         if (evtQueue != null) {
            Enumeration e = evtQueue.elements();
            // An element that is not a ModuleEvt fails the cast inside the inner try, so it is
            // logged and skipped like a posting failure.
            while (e.hasMoreElements()) {
               try {
                  ModuleEvt me = (ModuleEvt)e.nextElement();
                  this._core.postModuleEvt(me);
               } catch (Throwable t) {
                  t.printStackTrace();
               }
            }
         }
      } catch (Throwable e) {
         System.out.println("Tried to poll server " + serverId.toString() + " but we got an exception.");
         e.printStackTrace();
      }
   }

   /**
    * Delegates to ResioXcp.convertToResio so the handlers can turn any Throwable into the
    * exception type their reply events carry.
    */
   private ResioXcp convertToResio(Throwable t) {
      return ResioXcp.convertToResio(t);
   }

   /**
    * Ensures ResMngrReadyEvt is posted once: set by initCompleted or by the first successful
    * root-directory change.
    */
   private boolean _postedResMngrReadyEvt = false;
   private Core _core;
   private ResourceManager _resourceManager;
   /**
    * Held lock tokens, each mapped to itself; the polling thread derives the set of servers to
    * poll from it.
    */
   private Hashtable _editLocks;
   private CMapSettings _cmapSettings;
   /**
    * Descriptive information about the module
    */
   private String _moduleInfo;
   /**
    * version number
    */
   private String _version;
   /**
    * short description of the module
    */
   private String _description;
   /**
    * The e-mail author's address
    */
   private String _authorEmailAddress;
   /**
    * Our Client for making remote requests to Resource Manager Servers.
    */
   private static RawClient _rawClient;
   /**
    * The id of the local server
    */
   private ObjectId _localServerId;
   private I18N _i18N;
   /**
    * Root folder info for the local server, renamed to the localized "myCMaps" name and tagged
    * with its server id; used as the last element of local resource paths.
    */
   private ResourceInfo _localRootResourceInfo;
   /**
    * Maps server ObjectIds to display names; the local server maps to the localized "myCMaps"
    * string, and remote servers map to the names from ServerInfo.
    */
   private Hashtable _serverNameCache = new Hashtable();
   /**
    * place-id - PlaceInfo
    */
   private Hashtable _placeInfoCache = new Hashtable();
   private Hashtable _lockTokenCache = new Hashtable();
   /**
    * Maps a lowercased MIME type string to a Vector of PartWriterInfo, sorted by descending
    * priority.
    */
   private Hashtable _partWriters = new Hashtable();
   /**
    * Maps a lowercased MIME type string to a Vector of PartReaderInfo, sorted by descending
    * priority and attached to readers for that type.
    */
   private Hashtable _partReaders = new Hashtable();
   /**
    * Read from the "client.id" setting in getFromCore.
    */
   private ObjectId _clientId;
   /**
    * Use this for getting registered for evts that other modules post
    */
   private static ResourceManagerMod _thisModule;
   /**
    * Assigned in initRawClient; supplies the local server id and the place list.
    */
   private ServerList _serverList;
   /**
    * Returns the instance stored by the most recent constructor call, or null before any instance
    * was constructed.
    */
   public static ResourceManagerMod getResourceManagerMod() {
      return _thisModule;
   }
}

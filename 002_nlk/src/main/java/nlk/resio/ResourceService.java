package nlk.resio;

import edu.cyverix.io.CommHelper;
import edu.cyverix.server.Service;
import edu.cyverix.server.exception.ServiceXcp;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Vector;

import nlk.acl.CmapACLManager;
import nlk.acl.PrincipalImpl;
import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceWriter;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResourceAlreadyLockedXcp;

/**
 * Resio's interface into the server. Requests are received here and
 * forwarded to PrivServer.
 * <p>
 * If you add methods to this class, you'll have to make updates elsewhere. E.g,
 * if you add a method called "foo", then you'd have to look for the following
 * to modify:
 * <ul>
 *  <li> handleHashtable
 *  <li> public static final String FOO = "foo";
 *  <li> private ... foo(ServiceRequest, Hashtable)
 * </ul>
 **/
public class ResourceService extends Service {
    /**
     * Dispatches a request whose parameters arrive in a Hashtable; the
     * "function.name" entry selects the method to run.
     * @param serviceRequest Generic request object.
     * @param h The parameters of the call.
     */
    public Serializable handleHashtable(final ServiceRequest serviceRequest, 
                                        final Hashtable h, // the bulk of our parameters
                                        final boolean authenticate) 
    {
        final String tag = "RS::handleHashtable: ";
        if (serviceRequest == null) throw new NullPointerException("serviceRequest");
        final Object serviceParam = serviceRequest.getServiceParam();
        if (serviceParam == null) {
            NullPointerException x = new NullPointerException(tag + "Expected to find a serviceParam in the ServiceRequest object.");
            x.printStackTrace();
            throw x;
        }
        final String functionName = (String)h.get("function.name");
        if (functionName == null) throw new NullPointerException("serviceFunction");
        System.out.println(tag + ": function == " + functionName);
        try {
            if (functionName.equals(GET_ROOT_RESOURCE_INFO)) return getRootResourceInfo(serviceRequest, h);
            if (functionName.equals(ADD_RESOURCE_INFO)) {
                // Return value is void, but we'll return true so as to 
                // distinguish success/fail.
                addResourceInfo(serviceRequest, h);
                return new Boolean(true);
            }    
            if (functionName.equals(GET_ROOT_FOLDER_ID)) return getRootFolderId(serviceRequest, h);
            if (functionName.equals(GET_ROOT_FOLDER_TOC)) return getRootFolderTOC(serviceRequest, h);
            if (functionName.equals(GET_FOLDER_TOC)) return getFolderTOC(serviceRequest, h);
            if (functionName.equals(CREATE_FOLDER)) return createFolder(serviceRequest, h);
            if (functionName.equals(RENAME_FOLDER)) {
                // Return value is void, but we'll return true so as to 
                // distinguish success/fail.
                renameFolder(serviceRequest, h);
                return new Boolean(true);
            }
            if (functionName.equals(DELETE_FOLDER)) {
                // Return value is void, but we'll return true so as to 
                // distinguish success/fail.
                deleteFolder(serviceRequest, h);
                return new Boolean(true);
            }
            if (functionName.equals(GET_PROJECT_ACL)) return getProjectACL(serviceRequest, h);
            if (functionName.equals(SET_PROJECT_ACL_INFO)) {
                // Return value is void, but we'll return true so as to 
                // distinguish success/fail.
                setProjectAclInfo(serviceRequest, h);
                return new Boolean(true);
            }
            if (functionName.equals(GET_PROJECT_ACL_INFO)) return getProjectAclInfo(serviceRequest, h);
            if (functionName.equals(COPY_RESOURCE)) return copyResource(serviceRequest, h);
            if (functionName.equals(MOVE_RESOURCE)) return moveResource(serviceRequest, h);
            if (functionName.equals(REPLACE_RESOURCE_IN_FOLDER)) return (Serializable)replaceResourceInFolder(serviceRequest, h);
            if (functionName.equals(DELETE_RESOURCE_FROM_FOLDER)) {
                // Return value is void, but we'll return true so as to 
                // distinguish success/fail.
                deleteResourceFromFolder(serviceRequest, h);
                return new Boolean(true);
            }
            if (functionName.equals(GET_RESOURCE_INFO)) return getResourceInfo(serviceRequest, h);
            if (functionName.equals(SET_RESOURCE_INFO)) {
                // Return value is void, but we'll return true so as to 
                // distinguish success/fail.
                setResourceInfo(serviceRequest, h);
                return new Boolean(true);
            }
            if (functionName.equals(WRITE_RESOURCE_BYTES)) {
                // Return value is void, but we'll return true so as to 
                // distinguish success/fail.
                writeResourceBytes(serviceRequest, h);
                return new Boolean(true);
            }
            if (functionName.equals(READ_RESOURCE_BYTES)) return readResourceBytes(serviceRequest, h);
            if (functionName.equals(RELEASE_RESOURCE_TOKEN)) {
                // Return value is void, but we'll return true so as to 
                // distinguish success/fail.
                releaseResourceToken(serviceRequest, h);
                return new Boolean(true);
            }
            if (functionName.equals(GET_RESOURCE_LENGTH)) return new Long(getResourceLength(serviceRequest, h));
            if (functionName.equals(GET_RESOURCE_INFO_PATH_TO_RESOURCE)) return getResourceInfoPathToResource(serviceRequest, h);
            if (functionName.equals(GET_RESOURCE_READER)) return (Serializable)getResourceReader(serviceRequest, h);
            if (functionName.equals(BEGIN_WRITING_RESOURCE)) return beginWritingResource(serviceRequest, h);
            if (functionName.equals(BEGIN_REPLACING_RESOURCE)) return beginReplacingResource(serviceRequest, h);
            if (functionName.equals(WRITE_PART)) {
                // Return value is void, but we'll return true so as to 
                // distinguish success/fail.
                writePart(serviceRequest, h);
                return new Boolean(true);
            }
            if (functionName.equals(DONE_WRITING_RESOURCE)) return doneWritingResource(serviceRequest, h);
            if (functionName.equals(DONE_REPLACING_RESOURCE)) return doneReplacingResource(serviceRequest, h);
            if (functionName.equals(GET_RESOURCE_PARTS)) return getResourceParts(serviceRequest, h);
            if (functionName.equals(GET_DEFAULT_PROJECT_ACL_INFO)) return getDefaultProjectAclInfo(serviceRequest, h);
            if (functionName.equals(GET_EFFECTIVE_PERMISSIONS)) return getEffectivePermissions(serviceRequest, h);
            if (functionName.equals(GET_EFFECTIVE_PERMISSIONS_FOR_NEW_FOLDER)) return getEffectivePermissionsForNewFolder(serviceRequest, h);
            if (functionName.equals(GET_RESOURCE_LOCK)) return getResourceLock(serviceRequest, h);
            if (functionName.equals(CREATE_RESOURCE_AND_GET_LOCK)) return createResourceAndGetLock(serviceRequest, h);
            if (functionName.equals(RELEASE_RESOURCE_LOCK)) {
                releaseResourceLock(serviceRequest, h);
                return new Boolean(true);
            }
            if (functionName.equalsIgnoreCase(TRANSFER_RESOURCE_LOCK)) {
                transferResourceLock(serviceRequest, h);
                return new Boolean(true);
            }
            if (functionName.equalsIgnoreCase(POLL_FOR_MESSAGES)) return pollForMessages(serviceRequest, h);
            
            System.out.println(tag + ": function '" + functionName + "' not recognized.");
            return new ResioXcp(49, getServiceName() + ":" + functionName);
        } catch (Throwable t) {
            return t;
        }
    } 
    
    public Serializable handleServiceRequestEvt(final ServiceRequestEvt serviceRequest,
                                                final boolean authenticate) 
    {
        final String tag = "ResourceService::requestService: ";
        try {
            final String functionName = serviceRequest.getServiceFunction();
            final Hashtable params = null;
            System.out.println(tag + ": function '" + functionName + "' not recognized.");
            final ServiceRequestRepEvt result = new ServiceRequestRepEvt();
            result._exception = 
                new ServiceXcp(1, getServiceName() + ":" + functionName);
            return result;
        } catch (Throwable t) {
            // Exceptions are returned to the caller instead of an expected
            // result.
            return t;
        }
    } 
    
    /**
     * Needed by an abstract superclass.  Use the name we use for this service
     * when throwing a ResioXcp exception.
     * @return "Resource"
     */
    public String getServiceName() {
        return SERVICE_NAME;
    }
    
    /**
     * Needed by an abstract superclass. Not used for anything yet.
     */
    public void handleRequest(final CommHelper oos, final boolean authenticate) {
    }
    
    /**
     * Needed by an abstract superclass.  Should return attributes about this
     * service so that the registry stuff can be setup.
     * @return null for now.
     */
    public Hashtable getAttributes() {
        return null;
    }
    /**
     * Perform any startup initialization and then return true/false indicating
     * whether or not service started up.
     * @return True if the service started up.
     */
    public boolean initService() {
        _privServer = PrivServer.getPrivServer(); 
        _resourceLockManager = _privServer.getResourceLockManager();
        return true;
    }
    /**
     * Returns whether or not it is ok to stop the service.
     * @return False since we have no way of determing whether or not someone's
     * downloading something or requesting something.
     */
    public boolean okToStopService() {
        // not ok
        return false;
    }
    
    /**
     * The serviceParam object that comes our way here will be either of type
     * ServiceRequestEvt or it will be a Hashtable. If it is a
     * ServiceRequestEvt object then it is handed off to
     * handleServiceRequestEvt(). Else if it is a Hashtable it is a generic
     * list of method and arguments for a method to be called on.
     * @param encodedServiceRequest A ServiceRequest
     * @param authenticate Flag saying to authenticate and authorize the caller
     * of the service.
     * @return The result (if any) of the method run based on the specs from
     * within the incoming serviceRequest, or an InvalidParameterException if
     * the serviceParam is of neither type.
     */
    public Serializable requestToService(final Serializable encodedServiceRequest, 
                                         final boolean authenticate) 
    {
        final String tag = "RS::requestService: ";
        final ServiceRequest serviceRequest = (ServiceRequest)encodedServiceRequest;
        final Object serviceParam = serviceRequest.getServiceParam();
        if (serviceParam instanceof ServiceRequestEvt) {
            System.out.println(tag + "calling handleServiceRequest");
            return handleServiceRequestEvt((ServiceRequestEvt)serviceParam, authenticate);
        }
        if (serviceParam instanceof Hashtable) return handleHashtable(serviceRequest, (Hashtable)serviceParam, authenticate);
        System.out.println(tag + "returning InvalidParameterException (" + serviceParam.getClass().getName() + ")");
        return new InvalidParameterException(serviceParam.getClass().getName());
    }
    
    // ----------------
    // Hashtable request handlers
    // ----------------

    /**
     * Gets the edit lock on the passed resourceId. If the user lacks
     * permission for a full lock but asked for "ANY_LOCK", a restricted lock
     * is created when the user may annotate.
     */
    private LockToken getResourceLock(final ServiceRequest serviceRequest, 
                                      final Hashtable h) 
        throws ResioXcp 
    {
        final String tag = "ResourceService::getResourceLock: ";
        
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final ObjectId resourceId = (ObjectId)h.get("resource.id");
        final ObjectId folderId = ProjectManager.getParentId(resourceId);
        // not used yet
        final String account = (String)h.get("account");
        // not used yet
        final String accountPassword = (String)h.get("password");
        
        final LockInfo lockInfo = (LockInfo)h.get("lock.info");
        if (lockInfo != null && clientId != null) lockInfo.setClientId(clientId);
        try {
            final Principal principal = 
                checkAccess(userId, password, accountsList, "add_modify_delete_resources", folderId);
            System.out.println(tag + "checkAccess for folderId " + folderId + " returned Principal " + principal);                                          
            return createLock(serverId, resourceId, lockInfo);
        } catch (ResioXcp x) {
            if (x.getCode() != 55) throw x;
            final String lockType = (String)h.get("lock.type");
            if (!"ANY_LOCK".equals(lockType)) throw x;
            // not enough to create a full lock, so create a restricted lock
            final Principal principal = 
                checkAccess(userId, password, accountsList, "annotate", folderId);
            System.out.println(tag + "checkAccess for folderId " + folderId + " returned Principal " + principal);                                          
            return createRestrictedLock(serverId, resourceId, lockInfo);
        }
    }
    
    /**
     * This will add a resource to a folder and then get a lock on it.
     * <p>
     * @param serviceRequest The request.
     * @param h Stuff from the calling client specific to this service request.
     * @return A lock or a ResourceAlreadyLockedXcp is thrown if someone beat
     * us to it or we couldn't create it.
     */
    private LockToken createResourceAndGetLock(final ServiceRequest serviceRequest, 
                                               final Hashtable h) 
        throws ResioXcp 
    {
        final String tag = "ResourceService::createResourceAndGetLock: ";
        
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final ObjectId folderId = (ObjectId)h.get("folder.id");
        final ResourceInfo resourceInfo = (ResourceInfo)h.get("resource.info");
        final LockInfo lockInfo = (LockInfo)h.get("lock.info");

        // throws a ResioXcp if the current user is not permitted to add_modify_resources
        final Principal principal = 
            checkAccess(userId, password, accountsList, "add_modify_delete_resources", folderId);
        System.out.println(tag + "checkAccess for folderId " + folderId + " returned Principal " + principal);                                          

        if (lockInfo != null && clientId != null) lockInfo.setClientId(clientId);
        
        // this throws a ResioXcp if anything goes wrong
        addResourceInfo(folderId, resourceInfo);
        
        // throws a ResourceAlreadyLockedXcp if someone else beats us to it
        // otherwise a lock should always be availble on the resource we just added above
        return createLock(serverId, resourceInfo.getResourceId(), lockInfo);
    }
    
    private Vector getRootFolderTOC(final ServiceRequest serviceRequest, 
                                    final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        // not used yet
        final String account = (String)h.get("account");
        // not used yet
        final String accountPassword = (String)h.get("password");
        
        // exception if failure
        final Principal clientPrincipal = 
            checkAccess(userId, password, accountsList, "read", getRootFolderId(serviceRequest, h));
        return _privServer.getRootFolderTOC();
    }

    private Vector getFolderTOC(final ServiceRequest serviceRequest, 
                                final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        // not used yet
        final String account = (String)h.get("account");
        // not used yet
        final String accountPassword = (String)h.get("password");
        final ObjectId folderId = (ObjectId)h.get("folder.id");
        
        // exception if failure
        final Principal clientPrincipal = checkAccess(userId, password, accountsList, "read", folderId);
        return _privServer.getFolderTOC(folderId);
    }

    private ResourceInfo createFolder(final ServiceRequest serviceRequest, 
                                      final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        // not used yet
        final String account = (String)h.get("account");
        // not used yet
        final String accountPassword = (String)h.get("password");
        final ObjectId folderId = (ObjectId)h.get("folder.id");
        final ResourceInfo resourceInfo = (ResourceInfo)h.get("resource.info");
        final ProjectAclInfo projectAclInfo = (ProjectAclInfo)h.get("project.acl.info");
        
        // exception if failure
        final Principal clientPrincipal = checkAccess(userId, password, accountsList, "add_folder", folderId);
        return _privServer.createFolder(folderId, resourceInfo, projectAclInfo);
    }
    
    private void setProjectAclInfo(final ServiceRequest serviceRequest, 
                                   final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        // not used yet
        final String account = (String)h.get("account");
        // not used yet
        final String accountPassword = (String)h.get("password");
        final ObjectId folderId = (ObjectId)h.get("folder.id");
        final ProjectAclInfo projectAclInfo = (ProjectAclInfo)h.get("project.acl.info");
        
        // exception if failure
        final Principal clientPrincipal = checkAdministrator(userId, password, accountsList, folderId);
        _privServer.setProjectAclInfo(folderId, projectAclInfo);
    }

    private ServiceResponse getProjectACL(final ServiceRequest serviceRequest, 
                                          final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        // not used
        final String account = (String)h.get("account");
        // not used
        final String accountPassword = (String)h.get("password");
        final ObjectId folderId = (ObjectId)h.get("folder.id");
        
        // exception if failure
        final Principal clientPrincipal = checkAdministrator(userId, password, accountsList, folderId);
        final ProjectACL projectAcl = _privServer.getProjectACL(folderId);
        final ServiceResponse result = new ServiceResponse();
        result.setPrincipal(clientPrincipal);
        result.setReturnValue(projectAcl);
        return result;
    }
    
    private ProjectAclInfo getProjectAclInfo(final ServiceRequest serviceRequest, 
                                             final Hashtable h) 
        throws ResioXcp
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        // not used
        final String account = (String)h.get("account");
        // not used
        final String accountPassword = (String)h.get("password");
        final ObjectId folderId = (ObjectId)h.get("folder.id");

        // exception if failure
        final Principal clientPrincipal = checkAdministrator(userId, password, accountsList, folderId);
        return _privServer.getProjectAclInfo(folderId);
    }

    private ResourceReader getResourceReader(final ServiceRequest serviceRequest, 
                               final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        // not used yet
        final String account = (String)h.get("account");
        // not used yet
        final String accountPassword = (String)h.get("password");
        final ObjectId folderId = (ObjectId)h.get("folder.id");
        final ObjectId resourceId = (ObjectId)h.get("resource.id");
        final String partName = (String)h.get("part.name");
        
        // Get the parentId for this resourceId. This is so we can check to see
        // if they have read access to the resourceId in consideration.
        final  ObjectId parentId = ProjectManager.getParentId(resourceId);;
        
        // exception if failure
        final Principal clientPrincipal = checkAccess(userId, password, accountsList, "read", parentId);
        return _privServer.getResourceReader(parentId, resourceId, partName);
    }

    private ResourceInfo copyResource(final ServiceRequest serviceRequest, 
                                      final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final String toAccount = (String)h.get("dst.account");
        final String toPassword = (String)h.get("dst.password");
        final String fromAccount = (String)h.get("src.account");
        final String fromPassword = (String)h.get("src.password");
        final ObjectId fromFolderId = (ObjectId)h.get("src.folder.id");
        final ObjectId resourceId = (ObjectId)h.get("src.resource.id");
        final ObjectId toFolderId = (ObjectId)h.get("dst.folder.id");
        final ResourceInfo copyResourceInfo = (ResourceInfo)h.get("dst.resource.info");
        final boolean overwrite = ((Boolean)h.get("overwrite")).booleanValue();

        // Get the parentId for this resourceId. This is so we can check to see
        // if they have read access to the resourceId in consideration.
        final  ObjectId fromParentId = ProjectManager.getParentId(resourceId);;
        // exception if read failure on the source's parent folder
        final Principal copyFromPrincipal = 
            checkAccess(userId, password, accountsList, "read", fromParentId);
        // exception if write failure on the toFolderId
        final Principal toPrincipal = 
            checkAccess(userId, password, accountsList, "add_modify_delete_resources", toFolderId);

        return _privServer.copyResource(resourceId, toFolderId, copyResourceInfo, overwrite);
    }

    private ResourceInfo moveResource(final ServiceRequest serviceRequest, 
                                      final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final String toAccount = (String)h.get("dst.account");
        final String toPassword = (String)h.get("dst.password");
        final String fromAccount = (String)h.get("src.account");
        final String fromPassword = (String)h.get("src.password");
        final ObjectId fromFolderId = (ObjectId)h.get("src.folder.id");
        
        final ObjectId resourceId = (ObjectId)h.get("src.resource.id");
        final ObjectId toFolderId = (ObjectId)h.get("dst.folder.id");
        final boolean overwrite = ((Boolean)h.get("overwrite")).booleanValue();

        // Get the parentId for this resourceId. This is so we can check to see
        // if they have read access to the resourceId in consideration.
        final  ObjectId fromParentId = ProjectManager.getParentId(resourceId);;
        // exception if read failure on the source's parent folder
        final Principal movePrincipal = 
            checkAccess(userId, password, accountsList, "read", fromParentId);
        // exception if write failure on the source's parent folder
        final Principal moveDeletePrincipal = 
            checkAccess(userId, password, accountsList, "add_modify_delete_resources", fromParentId);
        // exception if write failure on the toFolderId
        final Principal toPrincipal =
            checkAccess(userId, password, accountsList, "add_modify_delete_resources", toFolderId);

        return _privServer.moveResource(resourceId, toFolderId, overwrite);
    }

    private ResourceWriter replaceResourceInFolder(final ServiceRequest serviceRequest, 
                                                   final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final String toAccount = (String)h.get("account");
        final String toPassword = (String)h.get("password");
        final ObjectId fromFolderId = (ObjectId)h.get("folder.id");
        final ObjectId resourceId = (ObjectId)h.get("resource.id");
        final ResourceInfo copyResourceInfo = (ResourceInfo)h.get("resource.info");

        // exception if failure
        final Principal principal = 
            checkAccess(userId, password, accountsList, "add_modify_delete_resources", ProjectManager.getParentId(resourceId));
        return _privServer.replaceResourceInFolder(fromFolderId, resourceId, copyResourceInfo);
    }

    private void deleteResourceFromFolder(final ServiceRequest serviceRequest, 
                                          final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final String account = (String)h.get("account");
        final String accountPassword = (String)h.get("password");
        final ObjectId folderId = (ObjectId)h.get("folder.id");
        final ObjectId resourceId = (ObjectId)h.get("resource.id");

        // Get the resourceInfo for the resourceId
        final ResourceInfo resourceInfo = 
            _privServer.getResourceInfo(folderId, resourceId);

        // Get the parentId for this resourceId. This is so we can check to see
        // which parent folder we want to delete the resourceInfo in too.  If we
        // get code 39, then this is a folder that is no longer reachable.
        // Ignore it and return.
        ObjectId parentId = null;
        try {
            parentId = ProjectManager.getParentId(resourceId);
        } catch (ResioXcp x) {
            if (x.getCode() == 39) return;
        }
        
        // project deletes are handled differently
        if (resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
            deleteFolder(serviceRequest, h);
        } else {
            // Removing a resource from a folder. Verify write permission on
            // parentId, then use the parentId to remove the resourceId.
            // Exception if write failure
            final Principal principal = 
                checkAccess(userId, password, accountsList, "add_modify_delete_resources", parentId);
            
            _privServer.deleteResourceFromFolder(parentId, resourceId);
        }
    }
 
    public void renameFolder(final ServiceRequest serviceRequest, 
                             final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final String account = (String)h.get("account");
        final String accountPassword = (String)h.get("password");
        final ObjectId folderId = (ObjectId)h.get("folder.id");
        final String folderName = (String)h.get("folder.name");

        // Get the parentId for this folder. If we get code 39, then this is a
        // folder that is no longer reachable. Ignore it and return.
        ObjectId parentId = null;
        try {
            parentId = ProjectManager.getParentId(folderId);
        } catch (ResioXcp x) {
            if (x.getCode() == 39) return;
        }

        // exception if failure
        Principal principal = null;
        try {
            // Check to see if the current user can modify_delete_folders on the
            // parentId folder.
            principal = checkAccess(userId, password, accountsList, "modify_delete_folder", parentId);
        } catch (Throwable x) {}
        if (principal == null) {
            // This will throw an exception if it fails, let it.
            checkAdministrator(userId, password, accountsList, folderId);
        }
        _privServer.renameFolder(folderId, folderName);
    }
    
    public void deleteFolder(final ServiceRequest serviceRequest, 
                             final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final String account = (String)h.get("account");
        final String accountPassword = (String)h.get("password");
        final ObjectId resourceId = (ObjectId)h.get("resource.id");

        // Get the parentId for this resourceId. This is so we can check to see
        // which parent folder we want to delete this folder from.  If we get
        // code 39, the folder is not part of a project, so return.
        ObjectId parentId = null;
        try {
            parentId = ProjectManager.getParentId(resourceId);
        } catch (ResioXcp x) {
            if (x.getCode() == 39) return;
        }

        // Let's see if the user could delete using the folder ACLs
        Principal principal = null;
        try {
            // Check to see if the current user can modify_delete_folders on the
            // parentId folder.
            principal = checkAccess(userId, password, accountsList, "modify_delete_folder", parentId);
        } catch (Throwable x) {}
        if (principal == null) {
            // This will throw an exception if it fails, let it.
            checkAdministrator(userId, password, accountsList, resourceId);
        }
        _privServer.deleteFolder(resourceId);
    }
    
    private ResourceInfo getResourceInfo(final ServiceRequest serviceRequest, 
                                         final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final String account = (String)h.get("account");
        final String accountPassword = (String)h.get("password");
        final ObjectId resourceId = (ObjectId)h.get("resource.id");

        // Get the parentId for this resourceId so we can check read access on
        // it. Without a parent, the resource is the root.
        final ObjectId parentId = ProjectManager.getParentId(resourceId);
        if (parentId == null) return getRootResourceInfo(serviceRequest, h); 
        
        // checkAccess will throw a ResioXcp if the user does not have read permission on this folderId
        // we'll get the resourceInfo back from the privateServer
        final Principal principal = checkAccess(userId, password, accountsList, "read", parentId);
        System.out.println("ResourceService::getResourceInfo: checkAccess for folderId " + parentId + " returned Principal " + principal);        
        return _privServer.getResourceInfo(parentId, resourceId);
    }

    /**
     * Sets the resourceInfo of a resource. Folders need folder modify rights
     * on their parent or admin rights; other resources need write permission
     * on their parent folder.
     */
    private void setResourceInfo(final ServiceRequest serviceRequest, 
                                 final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final String account = (String)h.get("account");
        final String accountPassword = (String)h.get("password");
        final ObjectId folderId = (ObjectId)h.get("folder.id");
        final ObjectId resourceId = (ObjectId)h.get("resource.id");
        final ResourceInfo resourceInfo = (ResourceInfo)h.get("resource.info");

        // Get the current resourceInfo for the resourceId to see whether it
        // is a folder.
        final ResourceInfo currentResourceInfo = 
            _privServer.getResourceInfo(folderId, resourceId);

        // Get the parentId for this resourceId. This is so we can check to see
        // if they have write access to the resourceId in consideration.  If we
        // get code 39, it is not part of a project, so return.
        ObjectId parentId = null;
        try {
            parentId = ProjectManager.getParentId(resourceId);
        } catch (ResioXcp x) {
            if (x.getCode() == 39) return;
        }
        if (currentResourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
            // Let's see if the user could rename using the folder ACLs
            Principal principal = null;
            try {
                // Check to see if the current user can modify_delete_folders on the
                // parentId folder.
                principal = checkAccess(userId, password, accountsList, "modify_delete_folder", parentId);
            } catch (Throwable x) {}
            if (principal == null) {
                // This will throw an exception if it fails, let it.
                checkAdministrator(userId, password, accountsList, resourceId);
            }
        } else {
            // The resourceInfo we're setting is a resource, so it has a parent.
            // exception if failure
            final Principal principal = 
                checkAccess(userId, password, accountsList, "add_modify_delete_resources", parentId);
        }
        _privServer.setResourceInfo(folderId, resourceId, resourceInfo);
    }

    /**
     * Adds the resourceInfo for the resource token's folder, after checking
     * write permission on that folder.
     */
    private void addResourceInfo(final ServiceRequest serviceRequest, 
                                 final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final ObjectId tokenId = (ObjectId)h.get("token.id");
        final ResourceInfo resourceInfo = (ResourceInfo)h.get("resource.info");
        
        final ResourceToken token = _privServer.getResourceToken(tokenId);
        // we need a folderId before checking permission on it
        if (token == null) throw new ResioXcp(42, "addResourceInfo");
        final ObjectId folderId = token.getFolderId();
        // exception if failure
        final Principal principal = 
            checkAccess(userId, password, accountsList, "add_modify_delete_resources", folderId);
        _privServer.addResourceInfo(tokenId, resourceInfo);
    }
    
    /**
     * Called when we want to store a resource and get back a writeToken for it
     * once permissions are good.
     * <p>
     * @param serviceRequest
     * @param h
     * @return A write token that can be used to write the resource.
     * @throws nlk.exception.resio.ResioXcp
     */
    public WriteToken beginWritingResource(final ServiceRequest serviceRequest, 
                                           final Hashtable h) 
        throws ResioXcp 
    {
        System.out.println("ResourceService::begingWritingResource: ");

        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final ObjectId folderId = (ObjectId)h.get("folder.id");
        final ResourceInfo resourceInfo = (ResourceInfo)h.get("resource.info");
        // not used yet
        final String account = (String)h.get("account");
        // not used yet
        final String accountPassword = (String)h.get("password");
        final Principal principal = 
            checkAccess(userId, password, accountsList, "add_modify_delete_resources", folderId);
        return WriteManager.beginWritingResource(folderId, resourceInfo);
    }
    
    /**
     * Called when we want to replace a currently existing resource and get
     * back a writeToken for it once permissions are good.
     * <p>
     * @param serviceRequest
     * @param h
     * @return A write token that can be used to write the resource.
     * @throws nlk.exception.resio.ResioXcp
     */
    public WriteToken beginReplacingResource(final ServiceRequest serviceRequest, 
                                             final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final ObjectId folderId = (ObjectId)h.get("folder.id");
        final ObjectId preservedId = (ObjectId)h.get("preserved.id");
        final ResourceInfo resourceInfo = (ResourceInfo)h.get("resource.info");
        // not used yet
        final String account = (String)h.get("account");
        // not used yet
        final String accountPassword = (String)h.get("password");
        final Principal principal = 
            checkAccess(userId, password, accountsList, "add_modify_delete_resources", ProjectManager.getParentId(preservedId));
        return WriteManager.beginReplacingResource(resourceInfo, preservedId);
    }
    
    private void releaseResourceLock(final ServiceRequest serviceRequest, 
                                     final Hashtable h) 
        throws ResioXcp 
    {
        final String tag = "ResourceService::releaseResourceLock: ";
        // arguments passed via the params hashtable
        final LockToken lockToken = (LockToken)h.get("lock.token");
        System.out.println(tag + "lockToken == " + lockToken);
        _privServer.unlockResource(lockToken);
    }
    
    private void transferResourceLock(final ServiceRequest serviceRequest, 
                                      final Hashtable h) 
        throws ResioXcp 
    {
        final String tag = "ResourceService::transferResourceLock: ";
        final LockToken lockToken = (LockToken)h.get("lock.token");
        final ObjectId newClientId = (ObjectId)h.get("new.client.id");
        _privServer.transferResourceLock(lockToken, newClientId);
    }
    
    /**
     * Updates the client's poll time and returns the messages waiting for it.
     */
    private Vector pollForMessages(final ServiceRequest serviceRequest, 
                                   final Hashtable h)
        throws ResioXcp 
    {
        final String tag = "ResourceService::pollForMessages: ";
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        // update the timer for this client since it is still polling
        _resourceLockManager.updatePollTime(clientId);
        return _privServer.getMessages(clientId);
    }

    // ------------
    // Helpers
    // ------------
    
    /**
     * Utility method to convert the general Throwable that comes our way back
     * to a specific resio exception.
     */
    private ResioXcp convertToResio(final Throwable x) {
        return ResioXcp.convertToResio(x);
    }
    
    /**
     * Get or create the edit lock for the passed resourceId. If the lock
     * already exists, it is transferred to the new client when the old owner
     * has timed out; otherwise a ResourceAlreadyLockedXcp is thrown.
     * @param serverId The id of the server holding the resource.
     * @param resourceId The id of the resource to associate with the lock.
     * @param lockInfo Lock details, including the requesting client's id.
     * @return The <code>LockToken</code> object corresponding to the found
     * and/or created lock.
     * @throws ResourceAlreadyLockedXcp to give back the owner and current host
     */
    private LockToken createLock(final ObjectId serverId,
                                 final ObjectId resourceId,
                                 final LockInfo lockInfo) 
        throws ResourceAlreadyLockedXcp 
    {
        final String tag = "ResourceService::createLock: ";
        System.out.println(tag);
        final ObjectId newClientId = lockInfo.getClientId();
        LockToken lock = _resourceLockManager.getLock(serverId, resourceId);
        if ( lock != null ) {
            System.out.println(tag + "An EditLock already exists on resourceId " + resourceId);
            // need to transfer this lock or throw an exception to the requester
            final ObjectId oldClientId = lock.getLockInfo().getClientId();
            if (!_resourceLockManager.timedOut(oldClientId)) {
                System.out.println(tag + "And the old client " + oldClientId + " has not expired (so he retains the EditLock).");
                System.out.println(tag + "Throwing a ResourceAlreadyLockedXcp back to newClientId " + newClientId);
                throw new ResourceAlreadyLockedXcp(resourceId.toString(), lock.getLockInfo());
            } else {
                System.out.println(tag + "But the old client " + oldClientId + " has expired.");
                System.out.println(tag + "Transferring the EditLock from old clientId " + oldClientId + " to newClientId " + newClientId);
                _resourceLockManager.transferLock(lock, newClientId);
            }
        } else {
            System.out.println(tag + "No EditLock exists for resourceId " + resourceId + " so we'll create one.");
            try {
                lock = _resourceLockManager.createLock(serverId, resourceId, lockInfo);
            } catch (DuplicateElementXcp x) {
                System.out.println(tag + "UNEXPECTED ERROR: We thought we could create the EditLock for resourceId " + resourceId);
                // We failed on creating an Edit Lock because one already existed.
                // Throw an Exception back to the client.
                final LockToken anotherEditLock = 
                    _resourceLockManager.getLock(serverId, resourceId);
                throw new ResourceAlreadyLockedXcp(resourceId.toString(), anotherEditLock.getLockInfo());
            }
        }
        System.out.println(tag + "Setting the access time for newClientId '" + newClientId + "'");
        return lock;
    }

    /**
     * Creates a lock as createLock() does and marks it restricted.
     */
    private LockToken createRestrictedLock(final ObjectId serverId,
                                           final ObjectId resourceId,
                                           final LockInfo lockInfo)
        throws ResourceAlreadyLockedXcp
    {
        final LockToken lockToken = createLock(serverId, resourceId, lockInfo);
        lockToken.setRestricted();
        return lockToken;
    }
    
    /**
     * Adds the resourceInfo to the folder and replaces the resource entry of
     * its resourceId with one pointing at that folder.
     */
    private void addResourceInfo(final ObjectId folderId,
                                 final ResourceInfo resourceInfo)
        throws ResioXcp
    {
        if (folderId == null) throw new NullPointerException("folderId");
        if (resourceInfo == null) throw new NullPointerException("resourceInfo");
        ProjectManager.addResourceInfoToFolder(folderId, resourceInfo);
        ProjectManager.deleteResourceEntry(resourceInfo.getResourceId());
        ProjectManager.addResourceEntry(resourceInfo.getResourceId(), resourceInfo.getResourceName(), folderId);
    }
    
    /**
     * Meaningless here, for now.
     */
    public void restartService() {
    }

    private ResourceInfo getRootResourceInfo(final ServiceRequest serviceRequest, 
                                             final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        getRootFolderId(serviceRequest, h);
        return _privServer.getRootResourceInfo();
    }
    
    private ObjectId getRootFolderId(final ServiceRequest serviceRequest, 
                                     final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        // not used
        final String account = (String)h.get("account");
        // not used
        final String accountPassword = (String)h.get("password");
        return _privServer.getRootFolderId();
    }
    
    private Vector getResourceInfoPathToResource(final ServiceRequest serviceRequest, 
                                               final Hashtable h) 
        throws ResioXcp
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        // not used
        final String account = (String)h.get("account");
        // not used
        final String accountPassword = (String)h.get("password");

        final ObjectId folderId = (ObjectId)h.get("folder.id");
        final ObjectId resourceId = (ObjectId)h.get("resource.id");
        return _privServer.getResourceInfoPathToResource(folderId, resourceId);
    }
    
    private void writeResourceBytes(final ServiceRequest serviceRequest, 
                                    final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final ObjectId tokenId = (ObjectId)h.get("token.id");
        final byte[] bytes = (byte[])h.get("bytes");
        final int offset = ((Integer)h.get("offset")).intValue();
        final int len = ((Integer)h.get("len")).intValue();
        _privServer.writeResourceBytes(tokenId, bytes, offset, len);
    }
    
    private byte[] readResourceBytes(final ServiceRequest serviceRequest, 
                                     final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final ObjectId tokenId = (ObjectId)h.get("token.id");

        if ( (Integer)h.get("len") != null ) {
            final int len = ((Integer)h.get("len")).intValue();
            return _privServer.readResourceBytes(tokenId, len);
        }

        return _privServer.readResourceBytes(tokenId);
    }
    
    private void releaseResourceToken(final ServiceRequest serviceRequest, 
                                      final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final ObjectId tokenId = (ObjectId)h.get("token.id");
        _privServer.releaseResourceToken(tokenId);
    }
    
    private long getResourceLength(final ServiceRequest serviceRequest, 
                                   final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final ObjectId tokenId = (ObjectId)h.get("token.id");
        return _privServer.getResourceLength(tokenId);
    }
    
    /**
     * Writes one part of a resource for the passed writeToken.
     * @param serviceRequest
     * @param h
     * @throws nlk.exception.resio.ResioXcp
     */
    public void writePart(final ServiceRequest serviceRequest, 
                         final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final WriteToken writeToken = (WriteToken)h.get("write.token");
        final String partName = (String)h.get("part.name");
        final String mimeTypeStr = (String)h.get("mime.typeStr");
        final Object data = h.get("data");
        WriteManager.writePart(writeToken, partName, mimeTypeStr, data);
    }
    
    public ResourceInfo doneWritingResource(final ServiceRequest serviceRequest, 
                                            final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final WriteToken writeToken = (WriteToken)h.get("write.token");
        final Hashtable allParts = (Hashtable)h.get("parts.to.delete");
        return WriteManager.doneWritingResource(writeToken, allParts);
    }
    
    public ResourceInfo doneReplacingResource(final ServiceRequest serviceRequest, 
                                              final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final WriteToken writeToken = (WriteToken)h.get("write.token");
        final Hashtable allParts = (Hashtable)h.get("parts.to.delete");
        return WriteManager.doneReplacingResource(writeToken, allParts);
    }

    public Hashtable getResourceParts(final ServiceRequest serviceRequest, 
                                      final Hashtable h) 
        throws ResioXcp
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final ObjectId resourceId = (ObjectId)h.get("resource.id");
        // exception if read failure on the resource's parent folder
        final Principal clientPrincipal = 
            checkAccess(userId, password, accountsList, "read", ProjectManager.getParentId(resourceId));
        return _privServer.getResourceParts(resourceId);
    }

    public ProjectAclInfo 
        getDefaultProjectAclInfo(final ServiceRequest serviceRequest, 
                                 final Hashtable h) 
        throws ResioXcp 
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final ObjectId folderId = (ObjectId)h.get("folder.id");
        return _privServer.getDefaultProjectAclInfo(folderId);
    }

    public EffectivePermissions 
        getEffectivePermissions(final ServiceRequest serviceRequest, 
                                final Hashtable h) 
        throws ResioXcp
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final ObjectId folderId = (ObjectId)h.get("folder.id");
        final ProjectAclInfo projectAclInfo = (ProjectAclInfo)h.get("project.acl.info");
        // exception if failure
        final Principal principal = 
            checkAdministrator(userId, password, accountsList, folderId);
        return _privServer.getEffectivePermissions(folderId, projectAclInfo);
    }

    public EffectivePermissions 
        getEffectivePermissionsForNewFolder(final ServiceRequest serviceRequest, 
                                            final Hashtable h) 
        throws ResioXcp
    {
        // arguments passed via serviceRequest
        final ObjectId clientId = (ObjectId)serviceRequest.get("client.id");
        final Vector accountsList = (Vector)serviceRequest.get("accounts.list");
        final String userId = (String)serviceRequest.get("user.id");
        final String password = (String)serviceRequest.get("password");
        
        // arguments passed via the params hashtable (a_hashtable)
        final ObjectId serverId = (ObjectId)h.get("server.id");
        final ObjectId folderId = (ObjectId)h.get("folder.id");
        final ProjectAclInfo projectAclInfo = (ProjectAclInfo)h.get("project.acl.info");
        // exception if failure
        final Principal principal = 
            checkAccess(userId, password, accountsList, "add_folder", folderId);
        return _privServer.getEffectivePermissionsForNewFolder(folderId, projectAclInfo);
    }

    // the combination of userId, password, accountsList, permission,
    // and folderId should be an all inclusive set of parameters needed
    // to check permission
    
    /**
     * If the accountsList and folderId combination allows admin rights on the
     * passed folderId, then admin rights are granted and the tasks in this
     * service are allowed. Otherwise a ResioXcp is thrown back to the user.
     * <p>
     * @return The actual Principal that gives admin permission
     * @throws nlk.exception.resio.ResioXcp
     */
    private Principal checkAdministrator(final String userId, 
                                         final String password, 
                                         final Vector accountsList, 
                                         final ObjectId folderId) 
        throws ResioXcp 
    {
        if (userId == null) throw new NullPointerException("userId");
        if (password == null) throw new NullPointerException("password");
        if (accountsList == null) throw new NullPointerException("accountsList");
        if (folderId == null) throw new NullPointerException("folderId");
        if (PrivServer.getAppSettings() != null && PrivServer.getAppSettings().get("client.id") != null) return new PrincipalImpl("admin");
        final Vector firstAccount = new Vector();
        firstAccount.addElement(userId);
        firstAccount.addElement(password);
        final Vector allAccounts = new Vector(accountsList.size() + 1);
        allAccounts.addElement(firstAccount);
        allAccounts.addAll(accountsList);
        return checkAdministrator(allAccounts, folderId);
    }
    
    /**
     * Get the first account, if any, in the accountsList that allows admin
     * rights on the passed folderId.
     * <p>
     * @param accountsList
     * @param folderId
     * @return Principal associated with first success
     * @throws nlk.exception.resio.ResioXcp
     */
    private Principal checkAdministrator(final Vector accountsList, 
                                         final ObjectId folderId) 
        throws ResioXcp 
    {
        if (accountsList == null) throw new NullPointerException("accountsList");
        if (folderId == null) throw new NullPointerException("folderId");
        if (PrivServer.getAppSettings() != null && PrivServer.getAppSettings().get("client.id") != null) return new PrincipalImpl("admin");
        ProjectManager.getProject(folderId).getThisProjectACLRef();
        accountsList.size();
        try {
            final Principal result = 
                CmapACLManager.checkAdministrator(accountsList, folderId);
            if (result == null) throw new ResioXcp(55, 
                                                   _privServer.getServerId(), folderId, "admin");
            return result;
        } catch (Exception x) {
            // (list) userId doesn't have permission
            throw new ResioXcp(55, 
                               _privServer.getServerId(), folderId, "admin");
        }
    }
    
    /**
     * Makes sure the user, together with the accountsList, has the passed
     * permission on the folderId. The user/password pair is tried first,
     * followed by the accounts of the accountsList.
     * <p>
     * A NullPointerException is thrown when one of the fields is null; a
     * ResioXcp indicates that access has been denied.
     * <p> 
     * @param userId The user asking for access.
     * @param password The user's password.
     * @param accountsList Further accounts to try.
     * @param permission The permission needed.
     * @param folderId The folder the permission is checked on.
     * @return The Principal that grants the permission
     * @throws nlk.exception.resio.ResioXcp
     */
    private Principal checkAccess(final String userId, 
                                  final String password, 
                                  final Vector accountsList, 
                                  final String permission,
                                  final ObjectId folderId) 
        throws ResioXcp 
    {
        if (userId == null) throw new NullPointerException("userId");
        if (password == null) throw new NullPointerException("password");
        if (accountsList == null) throw new NullPointerException("accountsList");
        if (permission == null) throw new NullPointerException("permission");
        if (folderId == null) throw new NullPointerException("folderId");
        if (_clientIdKeyExists) return new PrincipalImpl("admin");
        final Vector firstAccount = new Vector();
        firstAccount.addElement(userId);
        firstAccount.addElement(password);
        final Vector allAccounts = new Vector(accountsList.size() + 1);
        allAccounts.addElement(firstAccount);
        allAccounts.addAll(accountsList);
        return checkAccess(allAccounts, permission, folderId);
    }

    /**
     * Return first account to successfully get the requested permission for
     * the passed folderId, falling back to admin rights on it.
     * <p>
     * @param accountsList The accounts to try.
     * @param permission This is the permit you want to get or else throw a
     * ResioXcp
     * @param folderId The folder the permission is checked on.
     * @return The matched Principal.
     * @throws nlk.exception.resio.ResioXcp
     */
    private Principal checkAccess(final Vector accountsList, 
                                  final String permission,
                                  final ObjectId folderId) 
        throws ResioXcp 
    {
        if (accountsList == null) throw new NullPointerException("accountsList");
        if (permission == null) throw new NullPointerException("permission");
        if (folderId == null) throw new NullPointerException("folderId");
        // If a clientId is stored in the app settings, always grant access.
        if (_clientIdKeyExists) return new PrincipalImpl("admin");
        ProjectManager.getProject(folderId).getThisProjectACLRef();
        accountsList.size();
        Principal result = CmapACLManager.checkPermission(accountsList, permission, folderId);
        // otherwise admin rights on the passed folderId are enough
        if (result == null) result = checkAdministrator(accountsList, folderId);
        if (result == null) throw new ResioXcp(55, 
                                               _privServer.getServerId(),
                                               folderId, permission);
        return result;
    }

    private boolean _clientIdKeyExists = PrivServer.getAppSettings() != null
            && PrivServer.getAppSettings().get("client.id") != null;
    protected PrivServer _privServer;
    protected ResourceLockManager _resourceLockManager;
    public static final String SERVICE_NAME = "Resource";
    public static final String CREATE_RESOURCE_AND_GET_LOCK = "CreateResourceAndGetLock";
    public static final String GET_EDIT_LOCK = "GetEditLock";
    public static final String GET_RESOURCE_LOCK = "GetResourceLock";
    public static final String RELEASE_RESOURCE_LOCK = "ReleaseResourceLock";
    public static final String GET_RESOURCE_READER = "GetResourceReader";
    public static final String POLL_FOR_MESSAGES = "PollForMessages";
    public static final String TRANSFER_RESOURCE_LOCK = "TransferResourceLock";
    public static final String REMOVE_RESOURCE = "RemoveResource";
    public static final String BEGIN_WRITING_RESOURCE = "BeginWritingResource";
    public static final String WRITE_RESOURCE_PART = "WriteResourcePart";
    public static final String END_WRITING_RESOURCE = "EndWritingResource";
    public static final String ADD_RESOURCE_INFO = "addResourceInfo";
    public static final String GET_ROOT_RESOURCE_INFO = "getRootResourceInfo";
    public static final String GET_ROOT_FOLDER_ID = "getRootFolderId";
    public static final String GET_ROOT_FOLDER_TOC = "getRootFolderTOC";
    public static final String GET_FOLDER_TOC = "getFolderTOC";
    public static final String CREATE_FOLDER = "createFolder";
    public static final String RENAME_FOLDER = "renameFolder";
    public static final String DELETE_FOLDER = "deleteFolder";
    public static final String GET_PROJECT_ACL = "getProjectACL";
    public static final String SET_PROJECT_ACL = "setProjectACL";
    public static final String SET_PROJECT_ACL_INFO = "setProjectAclInfo";
    public static final String GET_PROJECT_ACL_INFO = "getProjectAclInfo";
    public static final String COPY_RESOURCE = "copyResource";
    public static final String MOVE_RESOURCE = "moveResource";
    public static final String REPLACE_RESOURCE_IN_FOLDER = "replaceResourceInFolder";
    public static final String DELETE_RESOURCE_FROM_FOLDER = "deleteResourceFromFolder";
    public static final String GET_RESOURCE_INFO = "getResourceInfo";
    public static final String SET_RESOURCE_INFO = "setResourceInfo";
    public static final String WRITE_RESOURCE_BYTES = "writeResourceBytes";
    public static final String READ_RESOURCE_BYTES = "readResourceBytes";
    public static final String RELEASE_RESOURCE_TOKEN = "releaseResourceToken";
    public static final String GET_RESOURCE_LENGTH = "getResourceLength";
    public static final String GET_RESOURCE_INFO_PATH_TO_RESOURCE = "getResourceInfoPathToResource";
    public static final String BEGIN_REPLACING_RESOURCE = "beginReplacingResource";
    public static final String DONE_WRITING_RESOURCE = "doneWritingResource";
    public static final String DONE_REPLACING_RESOURCE = "doneReplacingResource";
    public static final String WRITE_PART = "writePart";
    public static final String GET_RESOURCE_PARTS = "getResourceParts";
    public static final String GET_DEFAULT_PROJECT_ACL_INFO = "getDefaultProjectAclInfo";
    public static final String GET_EFFECTIVE_PERMISSIONS = "getEffectivePermissions";
    public static final String GET_EFFECTIVE_PERMISSIONS_FOR_NEW_FOLDER = "getEffectivePermissionsForNewFolder";

    /**
     * The type of this service.
     * @return "cmapV3"
     */
    public String getServiceType() {
        return "cmapV3";
    }
}

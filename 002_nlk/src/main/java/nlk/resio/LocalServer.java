package nlk.resio;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceWriter;
import nlk.exception.resio.ResioXcp;
import nlk.util.CMapSettings;

/**
 * A Server object providing access to content managed by the local Server.
 *
 */

public class LocalServer implements Server {
    /**
     * Constructor.
     *
     * @param settings the configuration characterizing the init
     *                 parameters of the server.
     * @throws ResioXcp if an error occurs during server start-up.
     */

    public LocalServer(CMapSettings settings)
            throws ResioXcp {
        // the root folder's account, as CMapServerSettings has for the resource server
        settings.putDefault(Config.ROOT_FOLDER_ACCOUNT, "admin");
        settings.putDefault(Config.ROOT_FOLDER_PASSWORD, "admin");
        _privServer = new PrivServer(settings, "file:///", this);
        _cmapSettings = settings;
    }

    /**
     * Shut down the server.
     */

    public void shutdown() {
        if (_privServer != null) _privServer.shutdown();
    }

    /**
     * Discover the port associated with this server.
     */

    public int getPort() {
        if (_privServer != null) return _privServer.getPort();
        return -1;
    }

    /**
     * Initialize project manager.
     *
     * @throws ResioXcp if an error occurs during start-up.
     */

    public void startProjectManager() throws ResioXcp {
        ProjectManager.init(_cmapSettings);
    }

    /**
     * Returns a {@link ObjectId id} which uniquely identifies the server.
     *
     * @return this implementing service's id.
     * @throws ResioXcp if an error condition arises.
     */

    public ObjectId getServerId() throws ResioXcp {
        return _privServer.getServerId();
    }


    /**
     * Return the ResourceInfo for the root of the server.
     *
     * @param sourceId id of client server or client accessing this api
     * @param userName user name under which the client is operating
     * @param password password which validates the user
     *
     * @return the root ResourceInfo
     * @throws ResioXcp if an error occurs during the operation
     */
    public ResourceInfo getRootResourceInfo(ObjectId sourceId,
                                            String userName,
                                            String password)
            throws ResioXcp {
        ResourceInfo answer = _privServer.getRootResourceInfo();
        try {
            answer = (ResourceInfo)answer.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return answer;
    }


    /**
     * Return the ObjectId for the root folder of the server.
     *
     * @param sourceId id of client server or client accessing this api
     * @param userName user name under which the client is operating
     * @param password password which validates the user
     *
     * @return the ObjectId of the root folder
     *
     * @throws ResioXcp
     */
    public ObjectId getRootFolderId(ObjectId sourceId,
                                    String userName,
                                    String password)
            throws ResioXcp {
        return _privServer.getRootFolderId();
    }


    /**
     * Return the list of resources making up the top-level contents of
     * this service.
     *
     * @param sourceId id of client server or client accessing this api
     * @param userName user name under which the client is operating
     * @param password password which validates the user
     *
     * @return a list of ResourceInfo instances representing the top level
     *         contents of the root level of this service
     * @throws ResioXcp
     */
    public Vector getRootFolderTOC(ObjectId sourceId,
                                   String userName,
                                   String password)
            throws ResioXcp {
        Vector enumList = _privServer.getRootFolderTOC();
        Vector answer = new Vector(enumList.size());
        Enumeration toc = enumList.elements();
        try {
            while (toc.hasMoreElements())
                answer.addElement(((ResourceInfo)toc.nextElement()).clone());

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            answer = enumList;
        }
        return answer;
    }

    /**
     * Return a list with the resources making the indicated folder's contents.
     *
     * @param sourceId the id of the client making this call
     * @param folderId the id of the folder whose table of contents is desired.
     * @param userName user name under which the client is operating
     * @param password password which validates the user
     *
     * @return a list of ResourceInfo.
     *
     * @throws ResioXcp if an error occurs during the operation.
     */
    public Vector getFolderTOC(ObjectId sourceId,
                               ObjectId folderId,
                               String userName,
                               String password)
            throws ResioXcp {
        Vector enumList = _privServer.getFolderTOC(folderId);
        Vector answer = new Vector(enumList.size());
        Enumeration toc = enumList.elements();
        try {
            while (toc.hasMoreElements())
                answer.addElement(((ResourceInfo)toc.nextElement()).clone());

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            answer = enumList;
        }
        return answer;
    }

    /**
     * For the indicated project, return the current ProjectACL.
     *
     * @param sourceId the id of the client making this call
     * @param projectId the id of the project whose acl is desired.
     * @param userName user name under which the client is operating
     * @param password password which validates the user
     *
     * @return the ProjectACL of the project.
     *
     * @throws ResioXcp if an error occurs during the operation.
     */
    public ProjectACL getProjectACL(ObjectId sourceId,
                                     ObjectId projectId,
                                     String userName,
                                     String password)
            throws ResioXcp {
        return _privServer.getProjectACL(projectId);
    }

    /**
     * Set the access control to a project.
     *
     * @param sourceId the id of the client making this call
     * @param projectId the id of the project whose acl is to be modified.
     * @param projectACL the object capturing the access privileges to the project.
     * @param userName user name under which the client is operating
     * @param password password which validates the user
     * @param contributors a list identifying contributing servers.
     *
     * @throws ResioXcp if an error occurs during the operation.
     */
    public void setProjectACL(ObjectId sourceId,
                              ObjectId projectId,
                              ProjectACL projectACL,
                              String userName,
                              String password,
                              Vector contributors) throws ResioXcp {
        _privServer.setProjectACL(projectId, projectACL, contributors);
    }


    /**
     * Make a copy of a resource available in this service.
     *
     * @param sourceId the id of the client making this call.
     * @param projectId the project context.
     * @param copiedFromId the ObjectId identifying list's parent.
     * @param copiedFromUserName the user name associated with the source folder
     * @param copiedFromPassword the user password associated with the source folder
     * @param copiedToId the ObjectId of the targeted list.
     * @param info the ResourceInfo instance to be copied
     *             into the targeted list.
     * @param copiedToUserName the user name associated with the target folder
     * @param copiedToPassword the user password associated with the target folder
     * @param forcedOverwrite if true and the name of the new item
     *                        already exists in the targeted list, the item will
     *                        be overwritten anyway.
     *
     * @return a copy of the ResourceInfo of the new resource.
     *
     * @throws ResioXcp if the operation cannot be successfully completed
     *
     */

    public ResourceInfo copyResource(ObjectId sourceId,
                                     ObjectId projectId,
                                     ObjectId copiedFromId,
                                     String copiedFromUserName,
                                     String copiedFromPassword,
                                     ObjectId copiedToId,
                                     ResourceInfo info,
                                     String copiedToUserName,
                                     String copiedToPassword,
                                     boolean forcedOverwrite) throws ResioXcp {
        try {
            info = (ResourceInfo)info.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        ResourceInfo answer = _privServer.copyResource(copiedFromId,
                                   copiedToId,
                                   info,
                                   forcedOverwrite);
        try {
            answer = (ResourceInfo)answer.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return answer;
    }


    /**
     * Move a resource within this service.
     *
     * @param sourceId the id of the client making this call.
     * @param projectId the project context.
     * @param copiedFromId the ObjectId identifying the resource being moved.
     * @param copiedFromUserName the user name associated with the source folder
     * @param copiedFromPassword the user password associated with the source folder
     * @param copiedToId the ObjectId of the targeted list.
     * @param copiedToUserName the user name associated with the target folder
     * @param copiedToPassword the user password associated with the target folder
     * @param forcedOverwrite if true and the name of the new item to be moved
     *                        already exists in the targeted list, the item will
     *                        be overwritten anyway.
     *
     * @return a copy of the ResourceInfo of the moved resource.
     *
     * @throws ResioXcp if the operation cannot be successfully completed
     *
     */

    public ResourceInfo moveResource(ObjectId sourceId,
                                     ObjectId projectId,
                                     ObjectId copiedFromId,
                                     String copiedFromUserName,
                                     String copiedFromPassword,
                                     ObjectId copiedToId,
                                     String copiedToUserName,
                                     String copiedToPassword,
                                     boolean forcedOverwrite) throws ResioXcp {
        ResourceInfo answer = _privServer.moveResource(copiedFromId,
                                   copiedToId,
                                   forcedOverwrite);
        try {
            answer = (ResourceInfo)answer.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return answer;
    }

    /**
     * Replaces the contents of a resource information entry and
     * returns a ResourceWriter which may be used to edit the contents
     * of the resource itself.
     *
     * @param sourceId the id of the client making this call.
     * @param expectedListId the ObjectId of the list that is expected to
     *                       contain information about the resource. If
     *                       null, the list is unknown
     * @param resourceId the id of the resource to be replaced.
     * @param info the new ResourceInfo to be used.
     * @param userName user name under which the client is operating
     * @param password password which validates the user
     *
     * @return a ResourceWriter allowing the contents of the resource
     *         to be subsequently updated.
     *
     * @throws ResioXcp if the operation cannot be successfully completed.
     *
     */
    public ResourceWriter replaceResourceInFolder(ObjectId sourceId,
                                                  ObjectId expectedListId,
                                                  ObjectId resourceId,
                                                  ResourceInfo info,
                                                  String userName,
                                                  String password) throws ResioXcp {
        return _privServer.replaceResourceInFolder(expectedListId,
                                                   resourceId,
                                                   info);
    }


    /**
     * Remove the indicated resource from the identified folder.
     *
     * @param sourceId the id of the client making this call.
     * @param expectedListId the ObjectId of the list that is expected to
     *                       contain information about the resource. If
     *                       null the list is unknown.
     * @param resourceId the id of the resource whose information
     *                   is being removed.
     * @param userName user name under which the client is operating
     * @param password password which validates the user
     *
     * @throws ResioXcp if the operation cannot be successfully completed.
     */
    public void deleteResourceFromFolder(ObjectId sourceId,
                                         ObjectId expectedListId,
                                         ObjectId resourceId,
                                         String userName,
                                         String password) throws ResioXcp {
        _privServer.deleteResourceFromFolder(expectedListId, resourceId);
    }


    /**
     * Return the ResourceInfo for the specified resource
     *
     * @param sourceId the id of the client making this call.
     * @param expectedFolderId the ObjectId of the list that is expected to
     *                       contain information about the resource. If
     *                       null the list is unknown.
     * @param resourceId the id of the resource whose ResourceInfo is desired.
     * @param userName user name under which the client is operating
     * @param password password which validates the user
     *
     * @return a copy of the description of the resource.
     *
     * @throws ResioXcp if the resource is not found or if
     * any other error results.
     */
    public ResourceInfo getResourceInfo(ObjectId sourceId,
                                        ObjectId expectedFolderId,
                                        ObjectId resourceId,
                                        String userName,
                                        String password)
            throws ResioXcp {
        ResourceInfo answer = null;
        answer = _privServer.getResourceInfo(expectedFolderId, resourceId);
        try {
            answer = (ResourceInfo)answer.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return answer;
    }

    /**
     * Modify the information gathered for a specific Resource in the specified
     * folder.
     *
     * @param sourceId the id of the client making this call.
     * @param expectedFolderId the ObjectId of the list that is expected to
     *                       contain information about the resource to be modified.
     *                       If null the list is unknown.
     * @param resourceId the id of the resource whose ResourceInfo is to be
     *                   modified.
     * @param newResourceInfo the new ResourceInfo of the resource.
     * @param userName user name under which the client is operating
     * @param password password which validates the user
     *
     * @throws ResioXcp if the resource is not found or if
     * any other error results.
     */
    public void setResourceInfo(ObjectId sourceId,
                                ObjectId expectedFolderId,
                                ObjectId resourceId,
                                ResourceInfo newResourceInfo,
                                String userName,
                                String password)
            throws ResioXcp {
        try {
            newResourceInfo =
                    (ResourceInfo)newResourceInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        _privServer.setResourceInfo(expectedFolderId, resourceId, newResourceInfo);
    }


    /**
     * Return a list of ResourceInfos describing the path to the indicated
     * resource.
     *
     * @param sourceId the id of the client making this call.
     * @param expectedFolderId the ObjectId of the list that is expected to
     *                       contain information about the resource.
     *                       If null the list is unknown.
     * @param resourceId the id of the resource whose path from the root folder
     *                   is being sought.
     * @param userName user name under which the client is operating
     * @param password password which validates the user
     *
     * @return a path from the root folder to the indicated resource.
     * @throws ResioXcp if the path cannot be found for some reason.
     */
    public Vector getResourceInfoPathToResource(ObjectId sourceId,
                                               ObjectId expectedFolderId,
                                               ObjectId resourceId,
                                               String userName,
                                               String password)
            throws ResioXcp {
        Vector enumList = _privServer.getResourceInfoPathToResource(expectedFolderId,
                                                     resourceId);
        Vector answer = new Vector(enumList.size());
        Enumeration toc = enumList.elements();
        try {
            while (toc.hasMoreElements())
                answer.addElement(((ResourceInfo)toc.nextElement()).clone());

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            answer = enumList;
        }
        return answer;
    }


    ///////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////


    public ResourceReader getResourceReader(ObjectId clientId,
                                            ObjectId expectedFolderId,
                                            ObjectId resourceId,
                                            String userName,
                                            String password,
                                            String fileType) throws ResioXcp {
        ResourceReader reader = _privServer.getResourceReader(expectedFolderId,
                                                              resourceId,
                                                              userName);
        return reader;
    }



    public void writeResourceBytes(ObjectId clientId,
                                   ObjectId writeToken,
                                   byte[] bytes,
                                   int offset,
                                   int length) throws ResioXcp {
        _privServer.writeResourceBytes(writeToken, bytes, offset, length);
    }


    public byte[] readResourceBytes(ObjectId clientId,
                                    ObjectId readToken,
                                    int maxSize) throws ResioXcp {
        return _privServer.readResourceBytes(readToken, maxSize);
    }


    public byte[] readResourceBytes(ObjectId clientId,
                                    ObjectId readToken) throws ResioXcp {
        return _privServer.readResourceBytes(readToken);
    }


    public void addResourceInfo(ObjectId objectId,
                          ObjectId expectedFolderId,
                          ResourceInfo info) throws ResioXcp {
        _privServer.addResourceInfo(expectedFolderId, info);
    }

    public void releaseResourceToken(ObjectId clientId,
                                     ObjectId resourceId) throws ResioXcp {
        _privServer.releaseResourceToken(resourceId);
    }


    public long getResourceLength(ObjectId clientId,
                                  ObjectId resourceId) throws ResioXcp {
        return _privServer.getResourceLength(resourceId);
    }

    /**
     * Get the name of all services currently in operation.
     *
     * @return a list of service names
     * @throws ResioXcp if an error occurs at any point during operation.
     */
    public Vector getNamesOfAllServices() throws ResioXcp {

        return _privServer.getNamesOfAllServices();
    }


    ///////////////////////////////////////////////////////////////////
    // Working Members
    ///////////////////////////////////////////////////////////////////

    private PrivServer _privServer = null;

    private CMapSettings _cmapSettings;
}

package nlk.resio;

import core.util.ProgressReporter;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceWriter;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

public class RawClient
{

  public RawClient (CMapSettings settings) throws ResioXcp
  {
  }

  /** Returns the ResourceInfo of the root resource on the given server */
  public ResourceInfo getRootResourceInfo(ObjectId serverId, String userName, String password, ACLXcpHelper aclXcpHelper, ProgressReporter progressReporter) throws ResioXcp
  {
    try {
      ResourceInfo resInfo = ResourceServiceComm.getRootResourceInfo(serverId, userName, password, aclXcpHelper);
      ObjectId projectId = ResourceServiceComm.getRootFolderId(serverId, userName, password, aclXcpHelper);
      if (resInfo != null) {
        resInfo.cacheServerId(serverId);
        resInfo.cacheProjectId(projectId);
      }
      return resInfo;
    }
    catch(Throwable t)
    {
      throw ResioXcp.convertToResio(t);
    }  
  }

  /** Returns id for the root file folder on a server
    */
  public ObjectId getRootFolderId(ObjectId serverId, String userName, String password, ACLXcpHelper aclXcpHelper, ProgressReporter progressReporter) throws ResioXcp
  {
    try {
      return ResourceServiceComm.getRootFolderId(serverId, userName, password, aclXcpHelper);
    }
    catch(Throwable t)
    {
      throw ResioXcp.convertToResio(t);
    }  
  }

  /** Returns children of server root as ResourceInfo objects.
    */
   
  public Vector getRootFolderTOC(ObjectId serverId, String userName, String password, ACLXcpHelper aclXcpHelper, ProgressReporter progressReporter) throws ResioXcp
  {
    Vector v = null;
    try {
      v = ResourceServiceComm.getRootFolderTOC(serverId, userName, password, aclXcpHelper);
      ObjectId projectId = ResourceServiceComm.getRootFolderId(serverId, userName, password, aclXcpHelper);
      if (v != null) {
        for(int i = 0; i < v.size(); i++)
        {
          ResourceInfo info = (ResourceInfo) v.elementAt(i);
          info.cacheServerId(serverId);
          info.cacheProjectId(projectId);
        }
      }
      return v;
    }
    catch(Throwable t)
    {
      throw ResioXcp.convertToResio(t);
    }  
  }

  /** Returns children of the given folderId as ResourceInfo objects.
  * 
  */
 
  public Vector getFolderTOC(ObjectId serverId, ObjectId folderId, String userName, String password, ACLXcpHelper aclXcpHelper, ProgressReporter progressReporter) throws ResioXcp
  {
    Vector v = null;
    ObjectId projectId = null;
    try {
      v = ResourceServiceComm.getFolderTOC(serverId, folderId, userName, password, aclXcpHelper);
      if (v != null) {
        for(int i = 0; i < v.size(); i++)
        {
          ResourceInfo info = (ResourceInfo) v.elementAt(i);
          info.cacheServerId(serverId);
          info.cacheProjectId(folderId);
        }
      }
      return v;
    }
    catch(Throwable t)
    {
      throw ResioXcp.convertToResio(t);
    }  
  }



  /**
    * Create a new folder.
    * 
    * Return the ResourceInfo for the new folder. 
    * @param serverId The id of the server where the folder is to be created.
    * @param folderToCreateIn The pid or rid in which the new folder is to be created.
    * @param resInfo The ResourceInfo describing the new folder.
    * @param pai The ACL info for the new folder.
    * @param username The user name.
    * @param password The password.
    * @param progressReporter Interface for notifying the display of an operation in progress.
    */
  public ResourceInfo createFolder(ObjectId serverId, 
                               ObjectId folderToCreateIn, 
                               ResourceInfo resInfo, 
                               ProjectAclInfo pai,
                               String username, 
                               String password, 
                               ACLXcpHelper aclXcpHelper, 
                               ProgressReporter progressReporter) 
        throws ResioXcp
  {
    ResourceInfo retval = null;
    try
    {
      retval = ResourceServiceComm.createFolder(serverId, folderToCreateIn, resInfo, pai, username, password, aclXcpHelper);
      retval.cacheServerId(serverId);
      retval.cacheProjectId(folderToCreateIn);
    }
    catch(Throwable t)
    {
      throw ResioXcp.convertToResio(t);
    }
    return retval;
  }


    /**
     * Retrieve ACL data for the given project from the given server.
     */
    public ServiceResponse getProjectACL(ObjectId serverId,
      ObjectId projectId, String username, String
      password, ACLXcpHelper aclXcpHelper, ProgressReporter progressReporter)
      throws ResioXcp
    {
      try {
        return ResourceServiceComm.getProjectACL(serverId, projectId, username, password, aclXcpHelper);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }

    /**
     * Set ACL data for the given project in the given server.
     */
    public void setProjectACL(ObjectId serverId,
      ObjectId projectId, ProjectACL pacl, String username, String
      password, ACLXcpHelper aclXcpHelper, Vector allArsis,
      ProgressReporter progressReporter)
      throws ResioXcp
    {
      try {
        ResourceServiceComm.setProjectACL(serverId, projectId, pacl, username, password, aclXcpHelper, allArsis);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }

    /**
     * Set ACL info for the given project in the given server.
     */
    public void setProjectAclInfo(
      ObjectId serverId,
      ObjectId projectId, ProjectAclInfo pai, String username, String
      password, ACLXcpHelper aclXcpHelper,
      ProgressReporter progressReporter)
      throws ResioXcp
    {
      try {
        ResourceServiceComm.setProjectAclInfo(serverId, projectId, pai, username, password, aclXcpHelper);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }

    /**
     * Retrieve ACL info for the given project from the given server.
     */
    public ProjectAclInfo getProjectAclInfo(ObjectId
      serverId, ObjectId projectId, String username, String
      password, ACLXcpHelper aclXcpHelper, ProgressReporter progressReporter)
      throws ResioXcp
    {
      try {
        return ResourceServiceComm.getProjectAclInfo(serverId, projectId, username, password, aclXcpHelper);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }



//---------------------------------------------------------------


    /**
     * Get a ResourceReader object for the given resource on the server.
     */
    public ResourceReader getResourceReader(ObjectId serverId, ObjectId projectId, 
      ObjectId resourceId, String username, String password,
      String partId, ACLXcpHelper aclXcpHelper,
      ProgressReporter progressReporter) throws ResioXcp
    {
      try {
        final String logPrefix = "RawClient::getResourceReader: ";
        ResourceReader resReader = ResourceServiceComm.getResourceReader(serverId, projectId, resourceId, username, password, partId, aclXcpHelper);
        ResourceInfo resInfo = resReader.getResourceInfo();
        resInfo.cacheServerId(serverId);
        resInfo.cacheProjectId(projectId);

        // set the URL
        fixupURL(serverId, resReader);

        // set secondary readers' URL

        Hashtable resInfoToReaderMap = resReader.getSecondaryResourceReaders();
        if(resInfoToReaderMap != null) {
          Enumeration enumO = resInfoToReaderMap.elements();
          while (enumO.hasMoreElements()) {
            ResourceReader rr =
              (ResourceReader) enumO.nextElement();
            ResourceInfo ri =
              rr.getResourceInfo();
            ri.cacheServerId(serverId);
            ri.cacheProjectId(projectId);
            fixupURL(serverId, rr);
          }
        }

        return resReader;
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }

    
	/* For http URLs, replace the host part (everything before the port's
	 * colon) with the IP address that the ServerList holds for this server.
	 */
	private void fixupURL(ObjectId serverId,
      ResourceReader resReader)
	{
	    final String logPrefix = "RawClient::fixupURL: ";
		try {
		    String urlStr =
		      resReader.getURLToResource().toString();
		    if(urlStr.toLowerCase().startsWith("http:")) {
		      ServerList sl =
		        ServerList.getServerList();
		        ServerInfo si = sl.getServerInfo(serverId);
		        if (si != null) {
		          String addr = si.getIPAddress();
		          if (addr != null) {
		            String urlStrMinusAddr = urlStr.substring(urlStr.indexOf(':', 1 + urlStr.indexOf(':')));
		            String newURLStr = "http://"+addr + urlStrMinusAddr;
		              System.out.println(logPrefix+"Setting newURLString to "+newURLStr);
		              resReader.setURLString(newURLStr);
		            }
		          }
		        }
		      }
		    catch(Throwable t) {
		      t.printStackTrace();
		    }
            
	}
	
	  /** 
    * Copy the source resource into the indicated projectId or folderId.<P>
    * @param serverId          The server to which we are communicating.
    * @param projectId         The projectId containing the resource to be copied.
    * @param sourceResourceId  The resource to be copied.
    * @param sourceProjectId   The project in which to find the resource.
    * @param newResourceInfo   A ResourceInfo Object containing the new name and description for the copy.
    * @param username          The name of the user requesting this action,
    * @param password          The password of the user requesting this action.
    * @param newUsername       The name of the newowner for the copy.
    * @param newPassword       The password of the new owner.
    * @param changeFileName    True iff the copy of the original filename should be changed to reflect the new name of the file.
    * @param aclXcpHelper      Used to feed error messages into a GUI, if desired. Can be null if no GUI is used.
    * @param progressReporter  Interface for notifying the display of an operation in progress.
    * @return The newResourceInfo of the copy.
    */

  public  ResourceInfo copyResource(ObjectId serverId,
                                    ObjectId projectId,
                                    ObjectId sourceResourceId,
                                    String username,
                                    String password,
                                    ObjectId sourceProjectId,
                                    ResourceInfo newResourceInfo,
                                    String newUsername,
                                    String newPassword,
                                    boolean changeFileName,
                                    ACLXcpHelper aclXcpHelper,
                                    ProgressReporter progressReporter)
        throws ResioXcp
  {
    try {
                
        return ResourceServiceComm.copyResource(serverId, projectId, sourceResourceId, username, password, sourceProjectId, newResourceInfo, newUsername, newPassword, changeFileName, aclXcpHelper);
    }
    catch(Throwable t)
    {
      throw ResioXcp.convertToResio(t);
    }
  }
	
	 /** 
    * Move the source resource into the indicated projectId or folderId.<P>
    * @param serverId          The server to which we are communicating.
    * @param projectId         The projectId containing the resource to be moved.
    * @param sourceFolderId    The resource to be moved.
    * @param username          The name of the user requesting this action,
    * @param password          The password of the user requesting this action.
    * @param destinationFolderId The resourceId or projectId of the folder or project in which to place the move.
    * @param newName           A String name for the move.
    * @param newDescription    A String for the new description.
    * @param changeFileName    True iff the move of the original filename should be changed to reflect the new name of the file.
    * @param aclXcpHelper      Used to feed error messages into a GUI, if desired. Can be null if no GUI is used.
    * @param progressReporter  Interface for notifying the display of an operation in progress.
    * @return The newResourceInfo of the move.
    */
  public ResourceInfo moveResource(ObjectId serverId,
                                   ObjectId projectId,
                                   ObjectId sourceFolderId,
                                   String username,
                                   String password,
                                   ObjectId destinationFolderId,
                                   String newName,
                                   String newDescription,
                                   boolean changeFileName,
                                   ACLXcpHelper aclXcpHelper,
                                   ProgressReporter progressReporter)
      throws ResioXcp
  {
    try {
      return ResourceServiceComm.moveResource(serverId, projectId, sourceFolderId, username, password, destinationFolderId, newName, newDescription, changeFileName, aclXcpHelper);
    }
    catch(Throwable t)
    {
      throw ResioXcp.convertToResio(t);
    }  
  } 

    /**
     * Replace the existing resource with the given ResourceInfo object.
     * Return a writer object the client can write the stuff to.
     */
    public ResourceWriter
      replaceResourceInFolder(ObjectId serverId, 
      ObjectId projectId, 
      ObjectId resourceId, 
      ResourceInfo resInfo, 
      String username, 
      String password, 
      ACLXcpHelper aclXcpHelper, 
      ProgressReporter progressReporter) 
      throws ResioXcp
    {
      try {
        ResourceWriter retval = ResourceServiceComm.replaceResourceInFolder(serverId, projectId, resourceId, resInfo, username, password, aclXcpHelper);
        resInfo.cacheServerId(serverId);
        resInfo.cacheProjectId(projectId);
        return retval;
      }
      catch(Throwable t)
      {
	    ResioXcp myResioXcp = ResioXcp.convertToResio(t);
	    throw myResioXcp;
      }
    }


    /**
     * Delete the resource from the project.
     */
    public void deleteResourceFromFolder(ObjectId serverId, 
      ObjectId projectId, ObjectId resourceId, String username, String
      password, ACLXcpHelper aclXcpHelper,
      ProgressReporter progressReporter)
      throws ResioXcp
    {
      try {
	
	    ResourceServiceComm.deleteResourceFromFolder(serverId, projectId, resourceId, username, password, aclXcpHelper);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }

/////////////////////////////////////


    /**
     * Get info for a given resource on the server.
     */
    public ResourceInfo getResourceInfo(ObjectId serverId,
        ObjectId projectId, ObjectId resourceId, String username, String
        password, ACLXcpHelper aclXcpHelper, ProgressReporter progressReporter)
        throws ResioXcp
    {
      try {
        ResourceInfo resourceInfo = ResourceServiceComm.getResourceInfo(serverId, projectId, resourceId, username,            password, aclXcpHelper);
        resourceInfo.cacheServerId(serverId);
        resourceInfo.cacheProjectId(projectId);
        return resourceInfo;
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }

    /**
     * Set info for a given resource on the server.
     */
    public void setResourceInfo(
      ObjectId serverId, 
      ObjectId projectId, 
      ObjectId resourceId, 
      ResourceInfo resInfo, 
      String user, 
      String password, 
      ACLXcpHelper aclXcpHelper,
      ProgressReporter progressReporter)
      throws ResioXcp
    {
      try {
        ResourceServiceComm.setResourceInfo(serverId, projectId, resourceId, resInfo, user, password, aclXcpHelper);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }


    /**
     * Get a list of ResourceInfo objects on the path to the given resource
     * within this project.  The first object is the resource's parent, then
     * its parent's parent, etc, up to the project ResourceInfo object.
     */
    public Vector
      getResourceInfoPathToResource(ObjectId serverId, ObjectId projectId, ObjectId resourceId, String user, String password, ACLXcpHelper aclXcpHelper) throws ResioXcp
    {
      try {
        return ResourceServiceComm.getResourceInfoPathToResource(serverId, projectId, resourceId, user, password, aclXcpHelper);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }


    /**
     * Get a lock on the given resource for the given number of milliseconds.
     * Return the lock token identifying this lock.
     */
    public LockToken getResourceLock(ObjectId serverId, ObjectId projectId, ObjectId resourceId, long milliSecsToLock, LockInfo lockInfo, String user, String password, String action, ACLXcpHelper aclXcpHelper, ProgressReporter progressReporter) throws ResioXcp
    {
      try {
        return ResourceServiceComm.getResourceLock(serverId, projectId, resourceId, milliSecsToLock, lockInfo, user, password, action, aclXcpHelper);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }

    /**
     * Create a new resource from the given ResourceInfo and acquire a lock on it.
     */
    public LockToken 
      createResourceAndGetLock(ObjectId serverId,
                               ObjectId projectId, 
                               ResourceInfo resourceInfo, 
                               LockInfo lockInfo,
                               String username,
                               String pswd,
                               ACLXcpHelper aclXcpHelper,
                               ProgressReporter progressReporter)
        throws ResioXcp
    {
      try {
        return ResourceServiceComm.createResourceAndGetLock(serverId, projectId, resourceInfo, lockInfo, username, pswd, aclXcpHelper);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }

    /**
     * Release a lock that you own.
     * Throw an exception if unable to release the resource.
     */
    public void
      releaseResourceLock(ObjectId serverId, 
                          LockToken lockToken, 
                          ProgressReporter progressReporter)
        throws ResioXcp
    {
      try {
        ResourceServiceComm.releaseResourceLock(serverId, lockToken);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }

    /**
     * Write the data contained in <code>dataByteArray</code> to the currently
     * "accessed" resource on the server.
     */
    public void writeResourceBytes(ObjectId serverId, ObjectId resourceId, byte[] dataByteArray, int begin, int length) throws ResioXcp
    {
      try {
        ResourceServiceComm.writeResourceBytes(serverId, resourceId, dataByteArray, begin, length);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }

    /**
     * Read data from the currently accessed resource.
     */
    public byte[] readResourceBytes(ObjectId serverId, ObjectId resourceId, int maxNumberOfBytesToRead) throws ResioXcp
    {
      try {
        return ResourceServiceComm.readResourceBytes(serverId, resourceId,
            maxNumberOfBytesToRead);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }

    /** 
     * Read the contents of the indicated resource into a byte array.<P>
     *
     * @param serverId The server we're talking to.
     * @param resourceId The id of the resource whose contents we're reading.
     */
   public byte[] readResourceBytes(ObjectId serverId, ObjectId resourceId) throws ResioXcp
   {
     try 
     {
       return ResourceServiceComm.readResourceBytes(serverId, resourceId);
     }
     catch(Throwable t)
     {
        throw ResioXcp.convertToResio(t);
     }
   }

    /**
     * Release the locked resource accessed as a token.
     */

    public void releaseResourceToken(ObjectId serverId, ObjectId
        resourceId) throws ResioXcp
    {
      try {
        ResourceServiceComm.releaseResourceToken(serverId, resourceId);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }


    /**
     * Retrieve the current length of an existing resource.
     */
    public long getResourceLength(ObjectId serverId, ObjectId resourceId) throws ResioXcp
    {
      try {
        return ResourceServiceComm.getResourceLength(serverId, resourceId);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }

    /**
     * Change the ResourceInfo object associated with the resource
     * on the server to represent the information contained in destResourceInfo.
     * @param serverId   the server on which to change the ResourceInfo
     * @param projectId  the project containing the resource whose ResourceInfo we're changing
     * @param destResourceInfo the new values
     */
    public void addResourceInfo(ObjectId serverId, ObjectId projectId, ResourceInfo destResourceInfo) throws ResioXcp
    {
      try {
        ResourceServiceComm.addResourceInfo(serverId, projectId, destResourceInfo);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }

    /**
     * Transfer the given lock to another owner.
     */
    public void transferResourceLock(ObjectId serverId, LockToken lockToken, ObjectId newOwnerId) throws ResioXcp
    {
      try {
        ResourceServiceComm.transferResourceLock(serverId, lockToken, newOwnerId);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }

    /**
     * Fetch pending messages from the given server.
     */
    public Vector pollForMessages(ObjectId serverId, ProgressReporter progressReporter) throws ResioXcp
    {
      try {
        return ResourceServiceComm.pollForMessages(serverId);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }


    /** 
     * Return a WriteToken that can be used to transfer a file to a server efficiently.
     * The file may contain parts or be multiple files.  
     * @param serverId The server to which to write the files.
     * @param projectId The project into which the files should be written.
     * @param projectResourceInfo A ResourceInfo object whose name and description will be used to name the top-level object
     */
    public WriteToken 
      beginWritingResource(ObjectId serverId,
                           ObjectId projectId, 
                           ResourceInfo projectResourceInfo,
                           String username,
                           String password,
                           ACLXcpHelper aclXcpHelper,
                           ProgressReporter progressReporter)
        throws ResioXcp
    {
      try 
      {
        WriteToken retval = ResourceServiceComm.beginWritingResource(serverId, projectId, projectResourceInfo, username, password, aclXcpHelper);
	    System.out.println("RawClient: DID NOT catch anything!");
        return retval;
      }
      catch(Throwable t)
      {
	    System.out.println("RawClient: Caught the following throwable; wrapping it in a ResioXcp");
	    t.printStackTrace();
        throw ResioXcp.convertToResio(t);
      }
    }

  /** Start the replacement of the specified file. <P>
  * 
  * A WriteToken is used to transfer the file and info to a private server efficiently.
  * The file may contain parts or be multiple files.
  * Returns a WriteToken that identifies this write session.
  *
  * @param serverId The server ID.
  * @param projectId The ID of the project containing the file for which
  *     this session is opened.
  * @param projectResourceInfo - A ResourceInfo object containing information on
  *     the "top" container in the hierarchy for this file.
  * @param resourceId The Id of the resource to be replaced.
  *
  */
  public WriteToken
    beginReplacingResource(ObjectId serverId,
                           ObjectId projectId,
                           ResourceInfo projectResourceInfo,
                           ObjectId resourceId,
                           String username,
                           String password,
                           ACLXcpHelper aclXcpHelper,
                           ProgressReporter progressReporter)
      throws ResioXcp
  {
    try
    {
      return ResourceServiceComm.beginReplacingResource(serverId, projectId, projectResourceInfo, resourceId, username, password, aclXcpHelper);
    }
    catch(Throwable t)
    {
      throw ResioXcp.convertToResio(t);
    }
  }


    /**
     * Send one part of the resource being written under writeToken. */
    public void writePart(
      ObjectId serverId, 
      WriteToken writeToken, 
      String username,
      String password,
      Serializable part)
      throws ResioXcp
      {
      try 
      {
        ResourceServiceComm.writePart(serverId, writeToken, username, password, part);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }
 
    /** Close all open resources indicated by writeToken.
     */
    public ResourceInfo doneWritingResource(ObjectId
        serverId,
        WriteToken writeToken,
        Hashtable extraProperties)
        throws ResioXcp
    {
      try {
        return ResourceServiceComm.doneWritingResource(serverId, writeToken, extraProperties);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }
  

	/** Close all open resources indicated by writeToken. <P>
	 */
        public ResourceInfo doneReplacingResource(ObjectId serverId,		 
                                                  WriteToken writeToken,
                                                  Hashtable extraProperties)
      throws ResioXcp
  {
    try {
      return ResourceServiceComm.doneReplacingResource(serverId, writeToken, extraProperties);
    }
    catch(Throwable t)
    {
      throw ResioXcp.convertToResio(t);
    }
  }




    /**
     * Return the list of resourceInfo objects for each part of a resource.
     */
    public Hashtable getResourceParts(ObjectId serverId,
        ObjectId resourceId) throws ResioXcp
    {
      try {
        return ResourceServiceComm.getResourceParts(serverId, resourceId);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }


    /**
     * Return the ACL info that applies to project's children, if they don't have their own ACL
     */
    public ProjectAclInfo getDefaultProjectAclInfo(ObjectId serverId, ObjectId projectId, String username,         String pswd, ACLXcpHelper aclXcpHelper, ProgressReporter progressReporter) throws ResioXcp
    {
      try {
        return ResourceServiceComm.getDefaultProjectAclInfo(serverId, projectId, username, pswd, aclXcpHelper);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }



    /** Returns the true permissions for the currently
      * logged-in user, factoring in the ACL stuff correctly, including what role the user
      * has in the parent folder.
      */
    public EffectivePermissions
      getEffectivePermissions(ObjectId serverId, ObjectId projectId, ProjectAclInfo rootPai, String username, String pswd, ACLXcpHelper aclXcpHelper, ProgressReporter progressReporter) throws ResioXcp
    {
      try {
        return ResourceServiceComm.getEffectivePermissions(serverId, projectId, rootPai, username, pswd, aclXcpHelper);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }

    /**
     * This method returns an EffectivePermissions object granted for a new folder.
     */
    public EffectivePermissions
      getEffectivePermissionsForNewFolder(ObjectId serverId, ObjectId grandparentPid, ProjectAclInfo rootPai, String username, String pswd, ACLXcpHelper aclXcpHelper, ProgressReporter progressReporter) throws ResioXcp
    {
      try {
        return ResourceServiceComm.getEffectivePermissionsForNewFolder(serverId, grandparentPid, rootPai, username, pswd, aclXcpHelper);
      }
      catch(Throwable t)
      {
        throw ResioXcp.convertToResio(t);
      }
    }



}

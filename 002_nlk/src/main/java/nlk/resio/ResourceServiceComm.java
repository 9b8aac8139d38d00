package nlk.resio;

import edu.cyverix.exception.GenericXcp;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceWriter;
import nlk.util.ACLXcpHelper;

/**
* Client side communication of Resource service.
*/
public class ResourceServiceComm {

  /**
   * Every method here builds a request table of fixed string keys and sends it to the "Resource"
   * service on serverId. The key names and the "function.name" value are the whole contract with
   * the receiving side, so never rename one on this side alone. A java.util.Hashtable throws
   * NullPointerException on a null value, so every value put without a null check must be
   * non-null, and a null there fails before anything is sent. The reply is cast to the declared
   * return type, so a reply of another type surfaces as a ClassCastException rather than a
   * GenericXcp.
   */
  public static ResourceInfo getRootResourceInfo(ObjectId serverId,
      String account, String password, ACLXcpHelper helper) throws GenericXcp {
    Hashtable req = new Hashtable(3);
    req.put("function.name", "getRootResourceInfo");
    req.put("server.id", serverId);
    req.put("account", account);
    req.put("password", password);
    return (ResourceInfo)RequestHandler.sendServerRequest( serverId, "Resource", req, helper );
  }

  public static ObjectId getRootFolderId(ObjectId serverId, String account,
      String password, ACLXcpHelper helper) throws GenericXcp
  {
    Hashtable req = new Hashtable(3);
    // Same keys as getRootResourceInfo; only the function name and the expected reply type differ.
    req.put("function.name", "getRootFolderId");
    req.put("server.id", serverId);
    req.put("account", account);
    req.put("password", password);
    return (ObjectId)RequestHandler.sendServerRequest( serverId, "Resource", req, helper );
  }

  /**
    * Get the toplevel folder info for a {@link nlk.base.Service Service}.
    *
    * @param serverId ID of a {@link nlk.net.Server Server}.
    * @return Vector containing {@link nlk.base.ResourceInfo ResourceInfo} describing its
    * children. If there are no children, an empty Vector.
    */
  public static Vector getRootFolderTOC( ObjectId serverId, String account,
      String password, ACLXcpHelper helper) throws GenericXcp
  {
    Hashtable req = new Hashtable();
    req.put( "function.name", "getRootFolderTOC" );
    req.put( "server.id", serverId );
    req.put("account", account);
    req.put("password", password);
    // The reply is cast to a raw Vector whose elements are documented as ResourceInfo, so each
    // element still needs its own cast.
    return (Vector)RequestHandler.sendServerRequest(serverId, "Resource", req, helper);
  }

  /**
    * Get a Service folder info.
    *
    * @param serverId ID of a {@link nlk.net.Server Server}.
    * @param folderId ID of a folder. If null get the top level folder.
    * @return Vector containing {@link nlk.base.ResourceInfo ResourceInfo} describing its
    * children. If there are no children, an empty Vector.
    */
  public static Vector getFolderTOC(ObjectId serverId, ObjectId folderId,
      String account, String password, ACLXcpHelper helper) throws GenericXcp
  {
    Hashtable req = new Hashtable();
    req.put( "function.name", "getFolderTOC" );
    req.put( "server.id", serverId );
    // A null folderId leaves "folder.id" out of the table entirely, because a Hashtable cannot
    // hold null. The absent key is what asks for the top-level folder.
    if ( folderId != null )
    {
      req.put( "folder.id", folderId );
    }
    req.put("account", account);
    req.put("password", password);
    return (Vector)RequestHandler.sendServerRequest(serverId, "Resource", req, helper);
  }


  public static nlk.base.ResourceInfo createFolder(ObjectId serverId,
      ObjectId parentFolderId,  ResourceInfo rinfo, ProjectAclInfo info,
      String account, String password, ACLXcpHelper helper) throws GenericXcp
  {
    Hashtable req = new Hashtable();
    req.put( "function.name", "createFolder" );
    req.put( "server.id", serverId );
    req.put("account", account);
    req.put("password", password);
    if ( parentFolderId != null )
    {
      req.put( "folder.id", parentFolderId );
    }
    // rinfo must be non-null. parentFolderId and info are optional and are left out of the request
    // when null.
    req.put( "resource.info", rinfo );
    if ( info != null ) req.put( "project.acl.info", info );
    return (ResourceInfo)RequestHandler.sendServerRequest( serverId, "Resource", req, helper );
  }

  public static ServiceResponse getProjectACL(ObjectId serverId,
      ObjectId folderId, String account, String password, ACLXcpHelper helper)
    throws GenericXcp 
  {
    Hashtable req = new Hashtable();
    req.put( "function.name", "getProjectACL" );
    req.put( "server.id", serverId );
    req.put("account", account);
    req.put("password", password);
    if ( folderId != null )
    {
      req.put( "folder.id", folderId );
    }
    // The reply is cast to ServiceResponse here, while getProjectAclInfo below expects a
    // ProjectAclInfo for the same keys.
    return (ServiceResponse)RequestHandler.sendServerRequest( serverId, "Resource", req, helper );
  }

  public static ProjectAclInfo getProjectAclInfo( ObjectId serverId,
      ObjectId folderId, String account, String password, ACLXcpHelper helper)
    throws GenericXcp 
  {
    Hashtable req = new Hashtable();
    req.put( "function.name", "getProjectAclInfo" );
    req.put( "server.id", serverId );
    req.put("account", account);
    req.put("password", password);
    if ( folderId != null )
    {
      req.put( "folder.id", folderId );
    }
    return (ProjectAclInfo)RequestHandler.sendServerRequest( serverId, 
    "Resource", req, helper );
  }

  public static void setProjectACL(ObjectId serverId, ObjectId folderId, 
      ProjectACL acl, String account, String password, ACLXcpHelper helper,
      Vector accountPasswordVec)
    throws GenericXcp 
  {
    Hashtable req = new Hashtable();
    req.put( "function.name", "setProjectACL" );
    req.put( "server.id", serverId );
    req.put("account", account);
    req.put("password", password);
    // accountPasswordVec is optional and its key is absent when null. acl, put further down
    // without a check, must be non-null.
    if (accountPasswordVec != null)
    {
      req.put( "project.account.passwords", accountPasswordVec);
    }
    if ( folderId != null )
    {
      req.put( "folder.id", folderId );
    }
    req.put( "acl", acl );
    // The reply is discarded. Any failure has to come back as an exception from the send.
    RequestHandler.sendServerRequest( serverId, "Resource", req, helper );
  }

  public static void setProjectAclInfo( ObjectId serverId, ObjectId folderId, 
      ProjectAclInfo info, String account, String password, ACLXcpHelper helper)
    throws GenericXcp {
    Hashtable req = new Hashtable();
    req.put( "function.name", "setProjectAclInfo" );
    req.put( "server.id", serverId );
    req.put("account", account);
    req.put("password", password);
    if ( folderId != null )
    {
      req.put( "folder.id", folderId );
    }
    // info is put without a check and must be non-null here, whereas createFolder and the
    // permission queries leave it out when null.
    req.put( "project.acl.info", info );
    RequestHandler.sendServerRequest( serverId, "Resource",
                                      req, helper );

    }


    /**
     * Get an {@link nlk.base.ResourceReader ResourceReader} for reading from 
     * an entry in the Service.
     *
     * @param serverId ID of Server that is running Service we are requesting.
     * @param folderId ID of folder containing the resource.
     * @param resourceId ID of requested resource.
     * @param partName if null return reader for default part, else named part
     * @return Reader for requested resource.
     */
    public static ResourceReader getResourceReader( ObjectId serverId, 
      ObjectId folderId, ObjectId resourceId, String partName, String account, 
      String password, ACLXcpHelper helper)
      throws GenericXcp
      {
        Hashtable req = new Hashtable();
        // Some function names here start with a capital letter and most do not. Each string is
        // sent exactly as written, so keep the case of every one unchanged.
        req.put("function.name", "GetResourceReader" );
        req.put("server.id", serverId );
        req.put("account", account);
        req.put("password", password);
        if ( folderId != null ) 
        {
          req.put("folder.id", folderId);
        }
        req.put("resource.id", resourceId);
        // A null partName leaves "part.name" out, which asks for the default part. An empty string
        // is still a non-null value and is sent as a name.
        if ( partName != null )
        {
          req.put("part.name", partName);
        }
        return (ResourceReader)RequestHandler.sendServerRequest( serverId, 
          "Resource", req, helper );
      }

    /**
     * Copy a resource into a new folder (possibly of another
     * service).
     */
    public static ResourceInfo copyResource(ObjectId serverId,
      ObjectId sourceFolderId, ObjectId sourceResourceId,
      String srcAccount, String srcPassword,
      ObjectId destinationFolderId, ResourceInfo rinfo,
      String dstAccount, String dstPassword, boolean overwrite, 
      ACLXcpHelper helper)
      throws GenericXcp
      {

        // Source and destination each get their own account and password under src. and dst. keys,
        // so a copy between two services can authenticate separately on each side.
        Hashtable req = new Hashtable();
        req.put("function.name", "copyResource" );
        req.put("server.id", serverId );
        req.put("dst.account", dstAccount);
        req.put("dst.password", dstPassword);
        req.put("src.account", srcAccount);
        req.put("src.password", srcPassword);
        if ( sourceFolderId != null ) 
        {
          req.put("src.folder.id", sourceFolderId);
        }
        req.put("src.resource.id", sourceResourceId);
        req.put("src.account", srcAccount);
        req.put("src.password", srcPassword);
        if ( destinationFolderId != null )
        {
          req.put("dst.folder.id", destinationFolderId);
        }
        req.put("dst.resource.info", rinfo);
        req.put("dst.account", dstAccount);
        req.put("dst.password", dstPassword);
        // overwrite is boxed into a Boolean because table values must be objects. It is always
        // sent, so false travels explicitly rather than as a missing key.
        req.put("overwrite", new Boolean(overwrite));
        return (ResourceInfo)RequestHandler.sendServerRequest( serverId, 
          "Resource", req, helper );
      }

    /**
     * Move a resource into a new folder (possibly of another
     * service) 
     */
    public static ResourceInfo moveResource(ObjectId serverId,
      ObjectId sourceFolderId, ObjectId sourceResourceId,
      String srcAccount, String srcPassword,
      ObjectId destinationFolderId, String dstAccount, String dstPassword,
      boolean overwrite, ACLXcpHelper helper)
      throws GenericXcp
      {

        // Same key layout as copyResource except that no "dst.resource.info" is sent, so rinfo has
        // no counterpart here.
        Hashtable req = new Hashtable();
        req.put("function.name", "moveResource" );
        req.put("server.id", serverId );
        req.put("dst.account", dstAccount);
        req.put("dst.password", dstPassword);
        req.put("src.account", srcAccount);
        req.put("src.password", srcPassword);
        if ( sourceFolderId != null ) 
        {
          req.put("src.folder.id", sourceFolderId);
        }
        req.put("src.resource.id", sourceResourceId);
        req.put("src.account", srcAccount);
        req.put("src.password", srcPassword);
        if ( destinationFolderId != null )
        {
          req.put("dst.folder.id", destinationFolderId);
        }
        req.put("dst.account", dstAccount);
        req.put("dst.password", dstPassword);
        req.put("overwrite", new Boolean(overwrite));
        return (ResourceInfo)RequestHandler.sendServerRequest( serverId, 
          "Resource", req, helper );
      }

    /**
     * Replace a resource given a ResourceInfo for it.
     *
     * @param serverId ID of Server that is running Service we are requesting.
     * @param folderId ID of destination folder.
     * @param resourceId ID of replaced resource.
     * @param ResourceInfo Describes replacement resource.
     * @return ResourceWriter for saving data for replacement.
     */
    public static ResourceWriter replaceResourceInFolder(ObjectId serverId,
      ObjectId folderId, ObjectId resourceId, ResourceInfo rinfo, 
      String account, String password, ACLXcpHelper helper)
      throws GenericXcp
      {
        Hashtable req = new Hashtable();
        req.put("function.name", "replaceResourceInFolder" );
        req.put("server.id", serverId );
        req.put("account", account);
        req.put("password", password);
        if ( folderId != null ) 
        {
          req.put("folder.id", folderId);
        }
        req.put("resource.id", resourceId);
        // resourceId and rinfo are both required; only folderId may be null.
        req.put("resource.info", rinfo);
        return (ResourceWriter)RequestHandler.sendServerRequest( 
          serverId, "Resource", req, helper );
      }

    /**
     * Delete a resource from a folder.
     *
     * @param serverId ID of Server that is running Service we are requesting.
     * @param folderId ID of destination folder.
     * @param resourceId ID of resource to delete.
     */
    public static void deleteResourceFromFolder(ObjectId serverId,
    ObjectId folderId, ObjectId resourceId, String account, String password, 
    ACLXcpHelper helper) throws GenericXcp
    {
      Hashtable req = new Hashtable();
      req.put("function.name", "deleteResourceFromFolder" );
      req.put("server.id", serverId );
      req.put("account", account);
      req.put("password", password);
      if ( folderId != null ) 
      {
        req.put("folder.id", folderId);
      }
      req.put("resource.id", resourceId);
      // Nothing is returned, so a failed delete reaches the caller only as an exception thrown by
      // the send.
      RequestHandler.sendServerRequest( serverId, 
        "Resource", req, helper );
    }

    /**
     * Get the ResourceInfo of a resource.
     *
     * @param serverId ID of Server that is running Service we are requesting.
     * @param folderId ID of folder containing the resource.
     * @param resourceId ID of the resource.
     */
    public static ResourceInfo getResourceInfo(ObjectId serverId, 
      ObjectId folderId, ObjectId resourceId, String account, String password,
      ACLXcpHelper helper) throws GenericXcp 
    {

      Hashtable req = new Hashtable();
      req.put("function.name", "getResourceInfo" );
      req.put("server.id", serverId );
      req.put("account", account);
      req.put("password", password);
      req.put("resource.id", resourceId);
      return (ResourceInfo)RequestHandler.sendServerRequest( serverId, 
        "Resource", req, helper );
    }

    public static LockToken getResourceLock( ObjectId serverId, 
      ObjectId folderId, ObjectId resourceId, long duration, LockInfo linfo,
      String account, String password, String subFolder, ACLXcpHelper helper)
      throws GenericXcp {
      
      Hashtable req = new Hashtable();
       
      // Every value here is put without a null check, so resourceId, linfo, account, password and
      // subFolder must all be non-null. duration is boxed into a Long because table values must be
      // objects.
      req.put( "function.name", "GetResourceLock" );
      req.put( "server.id", serverId );
      req.put( "resource.id", resourceId);
      req.put( "lock.duration", new Long(duration));
      req.put( "lock.info", linfo);
      req.put( "account", account);
      req.put( "password", password);
      req.put( "lock.type", subFolder);

      return (LockToken) RequestHandler.sendServerRequest( 
        serverId, "Resource", req, helper ); 

    }
    
    static public LockToken createResourceAndGetLock( ObjectId serverId, 
      ObjectId folderId, ResourceInfo rinfo, LockInfo linfo, String account,
      String password, ACLXcpHelper helper) throws GenericXcp 
    {
      Hashtable req = new Hashtable();
      req.put("function.name", "CreateResourceAndGetLock" );
      req.put("server.id", serverId );
      // Unlike beginWritingResource, folderId is put without a null check, so a null folder throws
      // NullPointerException here instead of leaving the key out.
      req.put("folder.id", folderId );
      req.put("resource.info", rinfo );
      req.put("lock.info", linfo);
      req.put("account", account );
      req.put("password", password );
      return ( LockToken )RequestHandler.sendServerRequest( 
        serverId, "Resource", req, helper ); 
    }
  
    static public void releaseResourceLock( ObjectId serverId, 
      LockToken lockToken) 
      throws GenericXcp  
    {
      Hashtable req = new Hashtable();
      req.put( "function.name", "ReleaseResourceLock");
      req.put( "server.id", serverId );
      req.put( "lock.token", lockToken );

      // Token calls use the three-argument send. The request carries only the token and server id,
      // with no credentials and no helper.
      RequestHandler.sendServerRequest( serverId, 
        "Resource", req );
    }

    /**
     * Set the ResourceInfo for a resource.
     *
     * @param serverId Id of the Server.
     * @param folderId ID of folder containing the resource.
     * @param resourceId Id of resource to modify.
     * @param ResourceInfo Resource info to set.
     */
    static public void setResourceInfo(ObjectId serverId, 
    ObjectId folderId, ObjectId resourceId, ResourceInfo rinfo, String account,
    String password, ACLXcpHelper helper) throws GenericXcp
    {
  
      Hashtable req = new Hashtable();
      req.put( "function.name", "setResourceInfo" );
      req.put( "server.id", serverId );
      req.put("account", account);
      req.put("password", password);
      if ( folderId != null ) 
      {
        req.put("folder.id", folderId);
      }
      req.put("resource.id", resourceId);
      // resourceId and rinfo are put without checks and must be non-null.
      req.put("resource.info", rinfo);
      RequestHandler.sendServerRequest( serverId, 
        "Resource", req, helper );
    }

  /**
    * Get the ResourceInfo path to the resource. The Vector is the desired
    * object.
    *
    * @param serverId Id of the Server.
    * @param folderId ID of folder containing the resource.
    * @param resourceId ID of desired resource.
    *
    * @return Vector containing {@link nlk.base.ResourceInfo ResourceInfo} 
    * starting with the root for the Service and ending with the info for 
    * the desired resource. Empty Vector if resource does not exist.
    */
    static public Vector getResourceInfoPathToResource( ObjectId serverId, 
      ObjectId folderId, ObjectId resourceId, String account, String password,
      ACLXcpHelper helper)
      throws GenericXcp
      {
        Hashtable req = new Hashtable();
        req.put("function.name", "getResourceInfoPathToResource" );
        req.put("server.id", serverId );
        req.put("account", account);
        req.put("password", password);
        if ( folderId != null ) 
        {
          req.put("folder.id", folderId);
        }
        // resourceId is required; folderId is left out when null.
        req.put("resource.id", resourceId);
        return (Vector)RequestHandler.sendServerRequest( serverId, 
          "Resource", req, helper );
      }

    /** 
    * Write bytes.
    * @param serverId Server storing the resource.
    * @param writeTokenId ID of writeToken returned by a call to
    * <code>beginWritingResource</code>
    * @param bytes Bytes to write.
    */
    static public void writeResourceBytes( ObjectId serverId, 
      ObjectId writeTokenId, byte[] bytes, int start, int end )
      throws GenericXcp
      {

        Hashtable req = new Hashtable();
        req.put("function.name", "writeResourceBytes" );
        req.put("server.id", serverId );
        // Writes are addressed by token alone, with no account, password or helper, so
        // beginWritingResource must already have returned the token whose id is used here.
        req.put("token.id", writeTokenId);
        req.put("bytes", bytes);
        req.put("offset", new Integer(start));
        req.put("len", new Integer(end) );
        RequestHandler.sendServerRequest( serverId, 
          "Resource", req ); 
      }

    /**
    * Read bytes.
    *
    * @param serverId Server storing resource 
    * @param tokenId  ID of the reader token.
    * @param bytesToRead Number of bytes to read
    */
    static public byte[] readResourceBytes( ObjectId serverId, 
    ObjectId tokenId, int bytesToRead) throws GenericXcp
    {
      Hashtable req = new Hashtable();
      req.put( "function.name", "readResourceBytes" );
      req.put( "server.id", serverId );
      req.put( "token.id", tokenId );
      // bytesToRead is boxed into an Integer because table values must be objects.
      req.put( "len", new Integer( bytesToRead ) );

      return (byte[])RequestHandler.sendServerRequest( serverId, 
        "Resource", req );
    } 

  /**
    * Read the remaining bytes starting at current offset.
    *
    * @param serverId Server storing resource 
    * @param tokenId  ID of the reader token.
    */
    static public byte[] readResourceBytes( ObjectId serverId, 
      ObjectId tokenId) throws GenericXcp
      {
        Hashtable req = new Hashtable();
        req.put( "function.name", "readResourceBytes" );
        req.put( "server.id", serverId );
        // No "len" entry is sent. Only the missing key separates this read-to-end request from the
        // counted read above, which uses the same function name.
        req.put( "token.id", tokenId );
      
        return (byte[])RequestHandler.sendServerRequest( serverId, 
          "Resource", req );
      }

    /**
    * Release a reader or writer on the server.
    *
    * @param serverId Server storing resource 
    * @param tokenId  Token to release
    */
    public static void releaseResourceToken( ObjectId serverId, 
    ObjectId tokenId ) throws GenericXcp
    {
      Hashtable req = new Hashtable();
      req.put( "function.name", "releaseResourceToken" );
      req.put( "server.id", serverId );
      // One release call serves both reader and writer tokens, so tokenId may come from either
      // kind.
      req.put( "token.id", tokenId );
      RequestHandler.sendServerRequest( serverId, 
        "Resource", req );
    }

  /**
    * Get the length of  the resource described by the resource token in
    * bytes.
    *
    * @param serverId Server storing resource 
    * @param tokenId  ID of a resource token which is either a reader or
    *       writer. If it is a reader, return the number of bytes in the 
    *       resource else the number of bytes written by the client.
    */
    public static long getResourceLength( ObjectId serverId, 
      ObjectId tokenId ) throws GenericXcp
    {
      Hashtable req = new Hashtable();
      req.put( "function.name", "getResourceLength" );
      req.put( "server.id", serverId );
      req.put( "token.id", tokenId );
      // The reply is cast to Long and then unboxed to the primitive return type, so a null reply
      // throws NullPointerException here instead of returning 0.
      return (Long)RequestHandler.sendServerRequest( serverId, 
        "Resource", req );
    }

    /**
    * Add a ResourceInfo to the table of contents for a resource.
    *
    * @param serverId ID for the server.
    * @param tokenId  Token to identify session for a resource accessed 
    *                 by ResourceReader or ResourceWriter
    * @param info ResourceInfo to add.
    */
    public static void addResourceInfo( ObjectId serverId, 
    ObjectId tokenId, ResourceInfo info ) throws GenericXcp {

      Hashtable req = new Hashtable();
      req.put( "function.name", "addResourceInfo" );
      req.put( "server.id", serverId );
      req.put( "token.id", tokenId );
      req.put( "resource.info", info );

      RequestHandler.sendServerRequest( serverId, 
        "Resource", req );
    }

    static public void transferResourceLock( ObjectId serverId, 
      LockToken lockToken, ObjectId newClientId) 
      throws GenericXcp
    {
      Hashtable req = new Hashtable();
      // lockToken and newClientId are put without checks and must both be non-null.
      req.put( "function.name", "TransferResourceLock" );
      req.put( "server.id", serverId );
      req.put( "new.client.id", newClientId );
      req.put( "lock.token", lockToken );
      RequestHandler.sendServerRequest( serverId, 
        "Resource", req );
    }

    static public Vector pollForMessages(ObjectId serverId)
      throws GenericXcp
    {
      Hashtable req = new Hashtable();
      // The request names only the server. No credentials, token or helper are sent, and the reply
      // is cast to a Vector.
      req.put( "function.name", "PollForMessages" );
      req.put( "server.id", serverId );
      return ( Vector )RequestHandler.sendServerRequest( serverId, 
        "Resource", req );
    }

    /** 
    * Create a resource in the server. After calling this method client
    * can write parts to the resource via <code>writePart</code>.
    *
    * @param serverId Server that hosts the service.
    * @param folderId ID of folder to create resource in. If null use 
    *                 top level folder.
    * @param resourceInfo Initial ResourceInfo for the resource. If the
    *                     the resource already exists the values set in
    *                     it will overwrite what is already there.
    */
    static public WriteToken beginWritingResource(ObjectId serverId, 
      ObjectId folderId, ResourceInfo resourceInfo, String account, 
      String password, ACLXcpHelper helper)
      throws GenericXcp 
    {
      Hashtable req = new Hashtable();
      req.put( "function.name", "BeginWritingResource" );
      req.put( "server.id", serverId );
      // A null folderId omits the key, which the javadoc above ties to the top-level folder.
      if ( folderId != null ) req.put( "folder.id", folderId );
      req.put( "resource.info", resourceInfo );
      req.put("account", account);
      req.put("password", password);
      return (WriteToken)RequestHandler.sendServerRequest( serverId, 
        "Resource", req, helper );
    }

    /** 
    * Replace a resource in the server. After calling this method client
    * can write parts to the resource via <code>writePart</code>.
    *
    * @param serverId Server that hosts the service.
    * @param folderId ID of folder to create resource in. If null use 
    *                 top level folder.
    * @param resourceInfo Initial ResourceInfo for the resource. 
    */
    static public WriteToken beginReplacingResource(ObjectId serverId, 
      ObjectId folderId, ResourceInfo resourceInfo, ObjectId preservedPartIds, 
      String account, String password, ACLXcpHelper helper)
      throws GenericXcp 
      {
        Hashtable req = new Hashtable();
        req.put( "function.name", "beginReplacingResource" );
        req.put( "server.id", serverId );
        if ( folderId != null ) req.put("folder.id", folderId);
        // preservedPartIds is a single ObjectId put without a check, so it must be non-null even
        // when nothing is to be preserved.
        req.put("preserved.id", preservedPartIds);
        req.put("resource.info", resourceInfo);
        req.put("account", account);
        req.put("password", password);
        return (WriteToken)RequestHandler.sendServerRequest( serverId, 
        "Resource", req, helper );
      }

    /**
    * Write a part to resource refered to in the writeToken. 
    *
    * @param partName Name of part to write.
    * @param mimeTypeStr MimeType string describing part data. 
    * @param data Data comprising the part. If null erase the part.
    */
    static public void writePart( ObjectId serverId, WriteToken writeToken, 
      String partName, String mimeTypeStr, Serializable data) 
      throws GenericXcp {

      // Construct a request hashtable to send to the server
      Hashtable req = new Hashtable();
      req.put( "function.name", "writePart" ); 
      req.put( "server.id", serverId );

      // Every value here is put unchecked, so writeToken, partName and mimeTypeStr must be
      // non-null.
      req.put( "write.token", writeToken );
      req.put( "part.name", partName );
      req.put( "mime.typeStr", mimeTypeStr );
      req.put( "data", data );

      RequestHandler.sendServerRequest( serverId, 
        "Resource", req );
  }

/**
* Complete the writing or replacing operation for the resource and 
* delete the parts specified j the toBeDeleted hashtable.
*
* @param toBeDeleted Hastable of <PartName, PartId> entries to be deleted 
*/

    static public ResourceInfo doneWritingResource(ObjectId serverId, 
      WriteToken writeToken, Hashtable toBeDeleted) throws GenericXcp{
    
    Hashtable req = new Hashtable();
    req.put( "function.name", "doneWritingResource" ); 
    req.put( "server.id", serverId );

    req.put( "write.token", writeToken );
    // toBeDeleted is put without a check and must be non-null; pass an empty Hashtable when no
    // parts are to be deleted.
    req.put( "parts.to.delete", toBeDeleted );

    return ( ResourceInfo )RequestHandler.sendServerRequest( serverId, 
    "Resource", req );

}

static public ResourceInfo doneReplacingResource(ObjectId serverId, 
WriteToken writeToken, Hashtable toBeDeleted) throws GenericXcp
{
    
  Hashtable req = new Hashtable();
  req.put( "function.name", "doneReplacingResource" ); 
  req.put( "server.id", serverId );

  req.put( "write.token", writeToken );
  // As in doneWritingResource, toBeDeleted must be non-null, and an empty Hashtable is the way to
  // delete nothing. Only the function name differs between the two requests.
  req.put( "parts.to.delete", toBeDeleted );

  return ( ResourceInfo )RequestHandler.sendServerRequest( serverId, 
    "Resource", req );
}

/**
* Get a Hashtable of Strings to ObjectIds: Part name with corresponding 
* Part id
*
* @param resourceId The resourceId 
*/
static public Hashtable getResourceParts( ObjectId serverId, 
  ObjectId resourceId) throws GenericXcp
{
  Hashtable req = new Hashtable();
  req.put( "function.name", "getResourceParts" );
  req.put( "server.id", serverId );
  // No credentials or helper are sent; resourceId alone selects the resource.
  req.put( "resource.id", resourceId);
  return (Hashtable)RequestHandler.sendServerRequest(
    serverId, "Resource", req);
}

  
static public ProjectAclInfo getDefaultProjectAclInfo(ObjectId serverId,
  ObjectId folderId, String account, String password, ACLXcpHelper helper)
  throws GenericXcp
{
    Hashtable req = new Hashtable();
    req.put( "function.name", "getDefaultProjectAclInfo" );
    req.put( "server.id", serverId );
    if ( folderId != null )
    {
      req.put( "folder.id", folderId );
    }
    req.put("account", account);
    req.put("password", password);
    return (ProjectAclInfo)RequestHandler.sendServerRequest( serverId, 
      "Resource", req, helper );
}

static public EffectivePermissions getEffectivePermissions( ObjectId serverId,
  ObjectId folderId, ProjectAclInfo info, String account, String password, 
  ACLXcpHelper helper)
  throws GenericXcp {
    Hashtable req = new Hashtable();
    req.put( "function.name", "getEffectivePermissions" );
    req.put( "server.id", serverId );
    if ( folderId != null )
    {
      req.put( "folder.id", folderId );
    }
    // info is optional and "project.acl.info" is left out when it is null. folderId follows the
    // same rule.
    if ( info != null )
    {
      req.put( "project.acl.info", info );
    }
    req.put("account", account);
    req.put("password", password);
    return (EffectivePermissions)RequestHandler.sendServerRequest( serverId, 
      "Resource", req, helper );
}

static public EffectivePermissions getEffectivePermissionsForNewFolder( 
  ObjectId serverId, ObjectId folderId, ProjectAclInfo info, String account, 
  String password, ACLXcpHelper helper)
  throws GenericXcp  {
    Hashtable req = new Hashtable();
    // The request shape matches getEffectivePermissions exactly; only the function name differs.
    req.put( "function.name", "getEffectivePermissionsForNewFolder" );
    req.put( "server.id", serverId );
    if ( folderId != null )
    {
      req.put( "folder.id", folderId );
    }
    if (info != null )
    {
      req.put ( "project.acl.info", info );
    }
    req.put("account", account);
    req.put("password", password);
    return (EffectivePermissions)RequestHandler.sendServerRequest( serverId, 
      "Resource", req, helper );
}


} /* end of class ResourceServiceComm */

/*
 * Declares the RMI interface of a resource server: every method throws RemoteException, and every
 * argument and result must be Serializable or Remote to cross the call. Twenty of its twenty-two
 * methods take a serverId. Folder, resource and ACL calls also take a user id and password, while
 * addResourceInfo, writeResourceBytes, readResourceBytes, releaseResourceToken and
 * getResourceLength take only serverId and tokenId besides their data. The ResourceServiceComm
 * calls in SBResourceWriter use the same parameters as writeResourceBytes, addResourceInfo and
 * releaseResourceToken, in that order: bytes, then info, then release.
 */
package nlk.resio;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ProjectACL;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceWriter;
import nlk.exception.resio.ResioXcp;

/**
 * Extending Remote makes these methods callable through RMI; callers hold a stub, and any call can
 * fail with RemoteException from the transport.
 */
public interface Server extends Remote {

  // informational functions

  public ObjectId getServerId()
    throws ResioXcp, RemoteException;

  /**
   * getRootResourceInfo, getRootFolderId and getRootFolderTOC take identical arguments and differ
   * only in returning a ResourceInfo, an ObjectId or a Vector.
   */
  public ResourceInfo getRootResourceInfo(ObjectId serverId,
                                          String userID,
                                          String password)
    throws ResioXcp, RemoteException;

  public ObjectId getRootFolderId(ObjectId serverId,
                                  String userID,
                                  String password)
    throws ResioXcp, RemoteException;

  /**
   * The Vector is raw, so the interface fixes no element type and callers must cast each element.
   */
  public Vector getRootFolderTOC(ObjectId serverId,
                                 String userID,
                                 String password)
    throws ResioXcp, RemoteException;

  public Vector getFolderTOC(ObjectId serverId,
                             ObjectId folderId,
                             String userID,
                             String password)
    throws ResioXcp, RemoteException;

  // identity functions

  public ProjectACL getProjectACL(ObjectId serverId,
                                  ObjectId folderId,
                                  String userID,
                                  String password)
    throws ResioXcp,RemoteException;

  /**
   * accountsList travels beside the ACL, as ServiceRequest also carries a Vector of accounts.
   */
  public void setProjectACL(ObjectId serverId,
                            ObjectId resourceId,
                            ProjectACL projectACL,
                            String userID,
                            String password,
                            Vector accountsList)
    throws ResioXcp, RemoteException;

  // resource functions

  public ResourceInfo copyResource(ObjectId serverId,
                                   ObjectId tokenId,
                                   ObjectId destFolderId,
                                   String destUserID,
                                   String destPassword,
                                   ObjectId sourceFolderId,
                                   ResourceInfo resourceInfo,
                                   String destResourceName,
                                   String destResourceDescription,
                                   boolean canReplace)
    throws ResioXcp, RemoteException;


  /**
   * Unlike copyResource, the resource is named by a String resourceId instead of a ResourceInfo,
   * and no destination description is taken.
   */
  public ResourceInfo moveResource(ObjectId serverId,
                                   ObjectId tokenId,
                                   ObjectId destFolderId,
                                   String destUserID,
                                   String destPassword,
                                   ObjectId sourceFolderId,
                                   String resourceId,
                                   String destResourceName,
                                   boolean canReplace)
    throws ResioXcp, RemoteException;

  /**
   * Returns a ResourceWriter; across RMI a Serializable, non-Remote implementation such as
   * SBResourceWriter reaches the caller as a copy, whose writes then go out with its own stored
   * server and token ids.
   */
  public ResourceWriter replaceResourceInFolder(ObjectId serverId,
                                                ObjectId tokenId,
                                                ObjectId destFolderId,
                                                ResourceInfo resourceInfo,
                                                String userID,
                                                String password)
    throws ResioXcp, RemoteException;

  /**
   * There is no resource name or id parameter, so only tokenId and destFolderId are available to
   * select what is deleted.
   */
  public void deleteResourceFromFolder(ObjectId serverId,
                                       ObjectId tokenId,
                                       ObjectId destFolderId,
                                       String userID,
                                       String password)
    throws ResioXcp, RemoteException;

  public ResourceInfo getResourceInfo(ObjectId serverId,
                                      ObjectId tokenId,
                                      ObjectId destFolderId,
                                      String userID,
                                      String password)
    throws ResioXcp, RemoteException;

  public void setResourceInfo(ObjectId serverId,
                              ObjectId tokenId,
                              ObjectId destFolderId,
                              ResourceInfo resourceInfo,
                              String userID,
                              String password)
    throws ResioXcp, RemoteException;

  public Vector getResourceInfoPathToResource(ObjectId serverId,
                                              ObjectId tokenId,
                                              ObjectId destFolderId,
                                              String userID,
                                              String password)
    throws ResioXcp, RemoteException;


  /**
   * Of the calls that read a resource, only this one takes a resource name.
   */
  public ResourceReader getResourceReader(ObjectId serverId,
                                          ObjectId tokenId,
                                          ObjectId folderId,
                                          String userID,
                                          String password,
                                          String resourceName)
    throws ResioXcp, RemoteException;

  /**
   * SBResourceWriter calls the ResourceServiceComm counterpart after all bytes are sent, in both
   * of its write paths.
   */
  public void addResourceInfo(ObjectId serverId,
                              ObjectId tokenId,
                              ResourceInfo resourceInfo)
    throws ResioXcp, RemoteException;

  /**
   * From SBResourceWriter, offset is always 0, and len is either a streamed chunk of 1 to 524288
   * bytes or the full serialized length in one call.
   */
  public void writeResourceBytes(ObjectId serverId,
                                 ObjectId tokenId,
                                 byte[] bytes,
                                 int offset,
                                 int len)
    throws ResioXcp, RemoteException;

  /**
   * One overload takes a blockSize and the one below takes none; both return the bytes as an
   * array.
   */
  public byte[] readResourceBytes(ObjectId serverId,
                                  ObjectId tokenId,
                                  int blockSize)
    throws ResioXcp, RemoteException;

  public byte[] readResourceBytes(ObjectId serverId,
                                  ObjectId tokenId)
    throws ResioXcp, RemoteException;

  /**
   * SBResourceWriter reaches the ResourceServiceComm counterpart from closeResource in a finally
   * block, so it is attempted after failed writes as well.
   */
  public void releaseResourceToken(ObjectId serverId,
                                   ObjectId tokenId)
    throws ResioXcp, RemoteException;

  public long getResourceLength(ObjectId serverId,
                                ObjectId tokenId)
    throws ResioXcp, RemoteException;


  /**
   * Like getServerId, this takes no serverId or credentials.
   */
  public Vector getNamesOfAllServices()
    throws ResioXcp, RemoteException;

}

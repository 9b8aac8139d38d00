/*
 * Mutable record of the node selected in a browser: folder, root and local flags, resource or
 * place info, server and folder ids, and a view node id. Each constructor presets the flags for
 * one case. The no-argument form sets everything false; the ResourceInfo form sets a local root
 * folder; the resource-node form sets a local non-root node; the PlaceInfo form sets a non-local
 * root folder. Every field can be overwritten afterward through its setter.
 */
package nlk.folderBrowser;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;

public class SelectedNodeInfo
{
   /**
    * All flags are false, and the infos and ids stay null until the setters are called.
    */
   public SelectedNodeInfo() 
   {
      _isFolder     = false;
      _isRootFolder = false;
      _isLocal      = false;
   }

   /**
    * resourceInfo must be non-null because its cached server id is read at once; a null folder id
    * goes with the root flag.
    */
   public SelectedNodeInfo(ResourceInfo resourceInfo) 
   {
      _isFolder     = true;
      _isRootFolder = true;
      _isLocal      = true;
      _resourceInfo = resourceInfo;
      _serverId     = _resourceInfo.getCachedServerId();
      _folderId     = null;
   }

   public SelectedNodeInfo(Vector folderNameStack, ResourceInfo resourceInfo, ObjectId resourceNodeId, boolean isFolder) 
   {
      _resourceInfo = resourceInfo;
      // The caller decides whether the node is a folder; the folder id is the node id passed in.
      _isFolder     = isFolder;
      _isRootFolder = false;
      _isLocal      = true;
      _serverId     = resourceInfo.getCachedServerId();
      _folderId     = resourceNodeId;
   }

   /**
    * Only the place info is stored, and the resource info stays null; the server id comes from
    * rootRSlibFolder, which must be non-null.
    */
   public SelectedNodeInfo(PlaceInfo placeInfo, ResourceInfo rootRSlibFolder) 
   {
      _placeInfo    = placeInfo;
      _isFolder     = true;
      _isRootFolder = true;
      _isLocal      = false;
      _serverId     = rootRSlibFolder.getCachedServerId();
      _folderId     = null;
   }
   
   public void setResourceInfo(ResourceInfo resourceInfo) {_resourceInfo = resourceInfo;}
   
   public ResourceInfo getResourceInfo() {return _resourceInfo;}
   
   public void setPlaceInfo(PlaceInfo placeInfo) {_placeInfo = placeInfo;}
   
   public PlaceInfo getPlaceInfo() {return _placeInfo;}
   
   public void setLocal(boolean isLocal) {_isLocal = isLocal;}
   
   public boolean isLocal() {return _isLocal;}
   
   public void setFolder(boolean isFolder) {_isFolder = isFolder;}
   
   public boolean isFolder() {return _isFolder;}
   
   public void setRootFolder(boolean isRootFolder) {_isRootFolder = isRootFolder;}
   
   public boolean isRootFolder() {return _isRootFolder;}
   
   public void setServerId(ObjectId serverId) {_serverId = serverId;}
   
   public ObjectId getServerId() {return _serverId;}
   
   public void setFolderId(ObjectId folderId) {_folderId = folderId;}
   
   public ObjectId getFolderId() {return _folderId;}
   
   /**
    * No constructor sets this id, so it is null until this setter is called.
    */
   public void setViewNodeId(ObjectId id) {_viewNodeId = id;}
   
   public ObjectId getViewNodeId() {return _viewNodeId;}

   private ResourceInfo _resourceInfo;
   private PlaceInfo    _placeInfo;
   private boolean      _isLocal;
   private boolean      _isFolder;
   private boolean      _isRootFolder;
   private ObjectId     _serverId;
   private ObjectId     _folderId;
   private ObjectId     _viewNodeId;

}

package nlk.folderBrowser;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.IconMapper;

/**
 * View node for a single resource. Its label and icon are always derived from its ResourceInfo.
 */
public class ResourceNode extends ViewNode 
{
   /** construct a resource node given a resource info object
    * @param resourceInfo ResourceInfo object
    * @param nodeId id of this resource at this place in the view
    * @param parentId id of the place at which this resource is found in the view
    */
   public ResourceNode(ResourceInfo resourceInfo, ObjectId nodeId, ObjectId parentId)
   {
      // A null resource info is rejected because the label and icon are read from it.
      if (resourceInfo==null)
      {
         throw new NullPointerException("resourceInfo");
      }

      _resourceInfo = resourceInfo;
      _id           = nodeId;
      _parentId     = parentId;
      _label        = resourceInfo.getResourceName();
      _nodeIcon     = IconMapper.getResourceIcon(resourceInfo);
   }
   
   public ResourceInfo getResourceInfo()
   {
      return _resourceInfo;
   }
      
   /** set the resource info object associated with this node
    * @param resourceInfo ResourceInfo object
    */
   public void setResourceInfo(ResourceInfo resourceInfo)
   {
      if (resourceInfo==null)
      {
         throw new NullPointerException("resourceInfo");
      }

       // The label and icon are recomputed so they never describe a different resource than the
       // one held.
       _resourceInfo = resourceInfo;
      _label        = resourceInfo.getResourceName();
      _nodeIcon     = IconMapper.getResourceIcon(resourceInfo);
   }

   protected ResourceInfo _resourceInfo;
}

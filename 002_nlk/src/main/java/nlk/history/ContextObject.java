package nlk.history;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/** One entry of the history: a resource, known by its id. */
public class ContextObject
{
  public ContextObject(ResourceInfo resInfo)
  {
    _resInfo = resInfo;
  }

  public ResourceInfo getResourceInfo()
  {
    return _resInfo;
  }

  public ObjectId getId()
  {
    return _resInfo.getResourceId();
  }

  /** Two entries are the same when they name the same resource. */
  public boolean equals(Object o)
  {
    return o instanceof ContextObject && getId().equals(((ContextObject)o).getId());
  }

  public int hashCode()
  {
    return getId().hashCode();
  }

  private ResourceInfo _resInfo;
}

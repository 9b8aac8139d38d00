package nlk.exception.resio;

import nlk.resio.LockInfo;

/** ResourceAlreadyLockedXcp is thrown when a lock is asked for a resource that someone else holds
    locked; it carries the id of the resource and the lock held. */
public class ResourceAlreadyLockedXcp extends ResioXcp {

  public ResourceAlreadyLockedXcp(String resourceId, LockInfo lockInfo) {
    super(RESOURCE_ALREADY_LOCKED, resourceId);
    _lockInfo = lockInfo;
  }

  /** the lock that is held */
  public LockInfo getLockInfo() {
    return _lockInfo;
  }

  private LockInfo _lockInfo;

}

package nlk.dtservice;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.exception.dt.DTXcp;
import nlk.resio.PrivServer;

/**
 * Provides access to <code>DiscussionThreads</code> of a server.
 */
public class DiscussionThreadManager {

  /**
   * Threads are cached per resource through soft references, so unused ones can be reclaimed and
   * are reloaded on the next request.
   */
  public DiscussionThreadManager(PrivServer ps) throws DTXcp {
    _privServer = ps;
    // Init DAO
    _dtDAO = new DiscussionThreadDAOImpl(_privServer);
  }

  /**
   * Creates a new Discussion Thread.
   * 
   * @param projectId
   *                   The ID of the Project which will contain the Discussion
   *                   Thread
   * @param dtrInfo
   *                   The ResourceInfo for the Discussion Thread
   * @param props
   *                   The properties of the Discussion Thread
   * @return A new Discussion Thread
   * @exception DTXcp
   *                       Thrown if there is a server problem
   */
  public DiscussionThread createDiscussionThread(ObjectId projectId,
                  ResourceInfo dtrInfo, DTProperties props) throws DTXcp {

    if (_dtDAO == null) {
      throw new DTXcp(6, "Must initialized DAO object");
    }
    DiscussionThread dt = null;
    // Create a discussion thread and load it on success
    if (_dtDAO.create(projectId, dtrInfo, props)) {
      // Stays null when the DAO reports that creation failed.
      dt = getDiscussionThread(projectId, dtrInfo);
    }
    return dt;
  }

  public DiscussionThread getDiscussionThread(ObjectId projectId,
                  ResourceInfo dtrInfo) throws DTXcp {

    if (_dtDAO == null) {
      throw new DTXcp(6, "Must initialized DAO object");
    }
    DiscussionThread dt = null;
    Reference r = null;
    // Check if this Discussion Thread is already in cache
    String hashKey = "" + dtrInfo.getResourceId();
    synchronized (_discussionThreads) {
      r = (Reference) _discussionThreads.get(hashKey);
    }
    // The lookup is repeated under the lock so two callers do not
    // build the same thread twice.
    if (r == null || (dt = (DiscussionThread) r.get()) == null) {
      synchronized (_discussionThreads) {
        r = (Reference) _discussionThreads.get(hashKey);
        dt = (r == null) ? null : (DiscussionThread) r.get();
        if (r == null || dt == null) {
          // An expired thread throws here, leaving nothing cached.
          dt = new DiscussionThreadImpl(projectId, dtrInfo, _dtDAO);
          // Cache it!
          r = new SoftReference(dt);
          _discussionThreads.put(hashKey, r);
        }
      }
    } else {
      // fix name
      dt.getResourceInfo().setResourceName(dtrInfo.getResourceName());
    }
    return dt;
  }

  protected HashMap _discussionThreads = new HashMap();

  protected PrivServer _privServer;

  protected DiscussionThreadDAO _dtDAO;
}

package nlk.resio;

import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.exception.DuplicateElementXcp;

/**
 * The edit locks a server has granted, at most one per resource, and when
 * each client last polled. A client that has not polled for
 * {@link #POLL_TIMEOUT} ms has timed out, and its locks may be taken over.
 */
public class ResourceLockManager {

    public static final long POLL_TIMEOUT = 2L * 60L * 1000L;

    /** @return the lock on the resource, or null. */
    public synchronized LockToken getLock(ObjectId serverId, ObjectId resourceId) {
        return (LockToken) _locks.get(key(serverId, resourceId));
    }

    /**
     * Grants the lock described by <code>lockInfo</code>.
     * @throws DuplicateElementXcp if the resource is already locked.
     */
    public synchronized LockToken createLock(ObjectId serverId, ObjectId resourceId,
            LockInfo lockInfo) throws DuplicateElementXcp {
        String key = key(serverId, resourceId);
        if (_locks.get(key) != null) {
            throw new DuplicateElementXcp(resourceId.toString());
        }
        if (lockInfo.getResourceInfo() == null) {
            // the lock tells others what it holds
            try {
                lockInfo.setResourceInfo(PrivServer.getPrivServer().getResourceInfo(
                        ProjectManager.getParentIdNoXcp(resourceId), resourceId));
            } catch (Exception e) {
                System.out.println("ResourceLockManager: no info of " + resourceId + ": " + e);
            }
        }
        LockToken lock = new LockToken(serverId, resourceId, lockInfo);
        _locks.put(key, lock);
        updatePollTime(lockInfo.getClientId());
        return lock;
    }

    /** Removes the lock, if it is still the one granted. */
    public synchronized void removeLock(LockToken lockToken) {
        String key = key(lockToken.getServerId(), lockToken.getResourceId());
        if (lockToken.equals(_locks.get(key))) {
            _locks.remove(key);
        }
    }

    /** Hands the granted lock over to another client. */
    public synchronized void transferLock(LockToken lockToken, ObjectId newClientId) {
        LockToken held = (LockToken) _locks.get(key(lockToken.getServerId(), lockToken.getResourceId()));
        if (held != null && held.getLockInfo() != null) {
            held.getLockInfo().setClientId(newClientId);
            updatePollTime(newClientId);
        }
    }

    public synchronized void updatePollTime(ObjectId clientId) {
        if (clientId != null) {
            _pollTimes.put(clientId, new Long(System.currentTimeMillis()));
        }
    }

    /** @return true if the client has not polled for longer than {@link #POLL_TIMEOUT}. */
    public synchronized boolean timedOut(ObjectId clientId) {
        Long last = (clientId == null) ? null : (Long) _pollTimes.get(clientId);
        return last != null && System.currentTimeMillis() - last.longValue() > POLL_TIMEOUT;
    }

    private static String key(ObjectId serverId, ObjectId resourceId) {
        return serverId + "|" + resourceId;
    }

    private Hashtable _locks = new Hashtable();
    private Hashtable _pollTimes = new Hashtable();
}

package nlk.resio;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * A lock that a server granted on one of its resources. Tokens are equal
 * when they stand for the same grant, also after travelling to a client
 * and back.
 */
public class LockToken implements Serializable {

    public LockToken(ObjectId serverId, ObjectId resourceId, LockInfo lockInfo) {
        _serverId = serverId;
        _resourceId = resourceId;
        _lockInfo = lockInfo;
    }

    public ObjectId getServerId() {
        return _serverId;
    }

    public ObjectId getResourceId() {
        return _resourceId;
    }

    public LockInfo getLockInfo() {
        return _lockInfo;
    }

    /** @return true for a lock that allows annotating only. */
    public boolean isRestricted() {
        return _restricted;
    }

    public void setRestricted() {
        _restricted = true;
        if (_lockInfo != null) {
            _lockInfo.setRestricted(true);
        }
    }

    public boolean equals(Object o) {
        return (o instanceof LockToken) && ((LockToken) o)._lockId.equals(_lockId);
    }

    public int hashCode() {
        return _lockId.hashCode();
    }

    public String toString() {
        return "LockToken[" + _resourceId + "@" + _serverId + (_restricted ? ", restricted" : "") + "]";
    }

    private final ObjectId _lockId = new ObjectId();
    private ObjectId _serverId;
    private ObjectId _resourceId;
    private LockInfo _lockInfo;
    private boolean _restricted;
}

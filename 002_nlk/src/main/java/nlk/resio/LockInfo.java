package nlk.resio;

import java.util.Hashtable;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * What a client tells the server about a lock it asks for, and what the
 * server tells a client about a lock someone holds: the holding client, the
 * resource, whether the lock is restricted (annotation only), and any extra
 * keyed values the client adds.
 */
public class LockInfo extends Hashtable {

    public LockInfo() {
    }

    public LockInfo(ResourceInfo resourceInfo) {
        _resourceInfo = resourceInfo;
    }

    public ObjectId getClientId() {
        return _clientId;
    }

    public void setClientId(ObjectId clientId) {
        _clientId = clientId;
    }

    public ResourceInfo getResourceInfo() {
        return _resourceInfo;
    }

    public void setResourceInfo(ResourceInfo resourceInfo) {
        _resourceInfo = resourceInfo;
    }

    public boolean isRestricted() {
        return _restricted;
    }

    public void setRestricted(boolean restricted) {
        _restricted = restricted;
    }

    private ObjectId _clientId;
    private ResourceInfo _resourceInfo;
    private boolean _restricted;
}

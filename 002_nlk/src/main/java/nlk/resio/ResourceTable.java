/*
 * Wraps a Hashtable keyed by resource id. As with Hashtable, get returns null for an unknown id,
 * and put and remove return the previous entry or null.
 */
package nlk.resio;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.ObjectId;

/**
 * The server's index of resource ids to their {@link ResourceEntry}.
 */
public class ResourceTable {

    public Object get(ObjectId resourceId) {
        return _entries.get(resourceId);
    }

    public Object put(ObjectId resourceId, ResourceEntry entry) {
        return _entries.put(resourceId, entry);
    }

    public Object remove(ObjectId resourceId) {
        return _entries.remove(resourceId);
    }

    public Enumeration getKeys() {
        return _entries.keys();
    }

    private Hashtable _entries = new Hashtable();
}

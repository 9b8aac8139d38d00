/*
 * Keeps each service type's listeners in a list with no duplicates; every method locks this
 * manager, so adds, removes and reads never interleave.
 */
package nlk.serverManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The {@link ServerListener}s of each service type.
 */
public class ListenerListManager {

    public synchronized void addServerListener(String serviceType, ServerListener listener,
            long locationInterval, long statusInterval) {
        Vector listeners = (Vector) _listeners.get(serviceType);
        if (listeners == null) {
            listeners = new Vector();
            _listeners.put(serviceType, listeners);
        }
        // Adding the same listener twice keeps one entry, so a single removal drops it.
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public synchronized void removeServerListener(String serviceType, ServerListener listener) {
        Vector listeners = (Vector) _listeners.get(serviceType);
        if (listeners != null) {
            listeners.removeElement(listener);
            // An emptied list is dropped, so hasListeners is true only while a type has at least
            // one listener.
            if (listeners.isEmpty()) {
                _listeners.remove(serviceType);
            }
        }
    }

    public synchronized boolean hasListeners(String serviceType) {
        return _listeners.get(serviceType) != null;
    }

    /** @return a snapshot of the listeners of the type. */
    public synchronized Enumeration getListeners(String serviceType) {
        Vector listeners = (Vector) _listeners.get(serviceType);
        // A clone is enumerated, so callers can walk it after the lock is released while others
        // add or remove listeners.
        return (listeners == null) ? new Vector().elements() : ((Vector) listeners.clone()).elements();
    }

    private Hashtable _listeners = new Hashtable();
}

package nlk.resio;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;

/**
 * Messages waiting on the server for a client until it next polls.
 */
public class MessageManager {

    public synchronized void addMessage(ObjectId clientId, Object message) {
        Vector queue = (Vector) _queues.get(clientId);
        if (queue == null) {
            queue = new Vector();
            _queues.put(clientId, queue);
        }
        queue.addElement(message);
    }

    /** Takes out and returns the client's waiting messages (empty if none). */
    public synchronized Vector getMessages(ObjectId clientId) {
        Vector queue = (clientId == null) ? null : (Vector) _queues.remove(clientId);
        return (queue == null) ? new Vector() : queue;
    }

    private Hashtable _queues = new Hashtable();
}

/*
 * Packet holds an event name, an action, a filtered flag, a client sequence number and a service
 * sequence number in transient fields. These fields are mirrored into the base class's keyed
 * store. updateHashtable copies the fields out under string keys, and updateTransients reads them
 * back with casts, so the two methods must agree on keys and types. The constructor sets every
 * field except the service sequence number, which stays 0 until setServiceSequenceNumber is
 * called.
 */
package nlk.SynchCollabMod.messages;

import nlk.base.BaseStorableObject;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.storableEvents.Action;

/* 
 * A packet corresponds to an event and an action. Because it is sent back and
 * forth it will receive service and client numbers.
 */

public class Packet extends BaseStorableObject {    
    // Any filtered element must not be delivered directly to the client.
    private transient boolean _filtered;
    // The name of the event delivered.
    private transient String _eventName;    
    // It is the action.
    private transient Action _action;
    // The client sequence number of this packet.
    private transient long _clientSequenceNumber;
    // The service sequence number (maybe 0)
    private transient long _serviceSequenceNumber;
    private static final String FILTERED_KEY = "filtered";
    private static final String EVENT_NAME_KEY = "event_name";
    private static final String ACTION_KEY = "action";
    private static final String CLIENT_SEQUENCE_NUMBER_KEY = "client_sequence_number";
    private static final String SERVICE_SEQUENCE_NUMBER_KEY = "service_sequence_number";
    /**
     * The value 5 passed to the base constructor equals the number of transient fields stored
     * under the five keys above, so adding a stored field means changing this count and both
     * update methods.
     */
    private static final int TRANSIENT_VARIABLE_COUNT = 5;
    private static final long serialVersionUID = -361940513640320194L;
    
    /**
     * ** CONSTRUCTORS **
     */
    
    public Packet(final String eventName, final Action action, final boolean filtered, final long clientSequenceNumber)
    {
        super(TRANSIENT_VARIABLE_COUNT);
        
        if (eventName == null)
            throw new NullPointerException("eventName");
        
        if (action == null)
            throw new NullPointerException("action");
        
        this._filtered = filtered;
        this._eventName = eventName;
        this._action = action;
        this._clientSequenceNumber = clientSequenceNumber;
    }
    
    /**
     * ** METHODS **
     */
    
    public boolean isFiltered() { return this._filtered; }
    
    public String getEventName() { return this._eventName; }
    
    public Action getAction() { return this._action; }
    
    public long getClientSequenceNumber() { return this._clientSequenceNumber; }
    
    public long getServiceSequenceNumber() { return this._serviceSequenceNumber; }
    
    public void setServiceSequenceNumber(final long sequenceNumber)
    {
        this._serviceSequenceNumber = sequenceNumber;
    }
    
    /**
     * nlk.base.BaseStorable implementation
     */
    public void updateHashtable()
    {
        super.updateHashtable();
        
        // The primitives are boxed because the store holds objects, and updateTransients unboxes
        // them with Boolean and Long casts, so changing a type here must be matched there.
        put(FILTERED_KEY, new Boolean(this._filtered));
        put(EVENT_NAME_KEY, this._eventName);
        put(ACTION_KEY, this._action);
        put(CLIENT_SEQUENCE_NUMBER_KEY, new Long(this._clientSequenceNumber));
        put(SERVICE_SEQUENCE_NUMBER_KEY, new Long(this._serviceSequenceNumber));
    }
    
    public void updateTransients() throws EssentialFieldMissingXcp, IncompatibleVersionXcp, VersionMismatchXcp
    {
        // The base state is restored before the keys are read. If get yields null for the flag or
        // either sequence number, the unboxing below throws NullPointerException.
        super.updateTransients();

        this._filtered = ((Boolean) get(FILTERED_KEY)).booleanValue();
        this._eventName = (String) get(EVENT_NAME_KEY);
        this._action = (Action) get(ACTION_KEY);
        this._clientSequenceNumber = ((Long) get(CLIENT_SEQUENCE_NUMBER_KEY)).longValue();
        this._serviceSequenceNumber = ((Long) get(SERVICE_SEQUENCE_NUMBER_KEY)).longValue();
    }
}

package nlk.SynchCollabMod.messages;

import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/*
 * A message that will contain a concept map.
 */

public class SendMapToClientMessage extends Message {
    // What was the last confirmed service sequence (0 if none).
    private transient long _lastConfirmedServiceSequence;
    // What is the last client sequence applied (0 if none).
    private transient long _lastAppliedClientSequence;
    // In case we want to know who it is from.
    private transient ObjectId _senderId;
    // The transient entities of the session, if any.
    private Vector _transientEntities;
    private static final String LAST_CONFIRMED_SERVICE_SEQUENCE_KEY = "last_confirmed_service_sequence";
    private static final String LAST_APPLIED_CLIENT_SEQUENCE_KEY = "last_applied_client_sequence";
    private static final String SENDER_ID_KEY = "sender_id";
    /**
     * Three, for the three keyed fields. _transientEntities is not transient, so it is not put in
     * the table and travels with the object's ordinary serialized state. _cmap belongs to Message.
     */
    private static final int TRANSIENT_VARIABLE_COUNT = 3;
    private static final long serialVersionUID = -5605572590793022659L;

    /**
     * ** CONSTRUCTORS **
     */
    
    /**
     * @param fromId
     *           The sender of this message.
     * @param toId
     *           The recipient of this message.
     * @param cmap
     *           The concept map. 
     * @param transientEntities
     *           A vector of Entity objects that are transient in the concept map provided.
     * @param lastConfirmedServiceSequence
     *           The last service sequence number that the concept map represents.
     * @param lastAppliedClientSequence
     *           The last client sequence number that the concept map represents.
     * @param senderId
     *           The ID of the sender of this message.
     */
    public SendMapToClientMessage(final ObjectId fromId, final ObjectId toId, final ConceptMap cmap, 
            final Vector transientEntities, final long lastConfirmedServiceSequence, 
            final long lastAppliedClientSequence, final ObjectId senderId)
    {
        // The sender and recipient are handed to Message before the checks; only cmap and senderId
        // are required.
        super(fromId, toId, TRANSIENT_VARIABLE_COUNT);
        
        if (cmap == null) 
            throw new NullPointerException("cmap");
        
        if (senderId == null)
            throw new NullPointerException("senderId");
        
        this._cmap = cmap;
        this._lastConfirmedServiceSequence = lastConfirmedServiceSequence;
        this._lastAppliedClientSequence = lastAppliedClientSequence;
        this._senderId = senderId;
        // May be null; it is neither checked nor copied.
        this._transientEntities = transientEntities;
        // Runs last, once the map and every other field are assigned, so whatever it measures is
        // already in place.
        this.estimateMessageSize();
    }
    
    /**
     * ** METHODS **
     */
    
    public long getLastConfirmedServiceSequence() { return this._lastConfirmedServiceSequence; }
    
    public long getLastAppliedClientSequence() { return this._lastAppliedClientSequence; }
    
    public ObjectId getSenderId() { return this._senderId; }
    
    /**
     * Returns the stored vector itself, so changes by the caller affect this message.
     */
    public Vector getTransientEntities() { return this._transientEntities; }

    /**
     * nlk.base.BaseStorable implementation.
     */
    public void updateHashtable()
    {
        super.updateHashtable();
        
        put(LAST_CONFIRMED_SERVICE_SEQUENCE_KEY, new Long(this._lastConfirmedServiceSequence));
        put(LAST_APPLIED_CLIENT_SEQUENCE_KEY, new Long(this._lastAppliedClientSequence));
        put(SENDER_ID_KEY, this._senderId);
    }
    
    public void updateTransients() throws EssentialFieldMissingXcp, IncompatibleVersionXcp, VersionMismatchXcp
    {
        super.updateTransients();
        
        // Both keys must be present; a missing one fails on unboxing with a NullPointerException.
        this._lastConfirmedServiceSequence = ((Long) get(LAST_CONFIRMED_SERVICE_SEQUENCE_KEY)).longValue();
        this._lastAppliedClientSequence = ((Long) get(LAST_APPLIED_CLIENT_SEQUENCE_KEY)).longValue();
        this._senderId = (ObjectId) get(SENDER_ID_KEY);
    }
}

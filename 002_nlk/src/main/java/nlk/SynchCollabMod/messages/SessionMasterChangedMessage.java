package nlk.SynchCollabMod.messages;

import nlk.base.ObjectId;

/*
 * A message sent for when the current master has to be changed.
 */
public class SessionMasterChangedMessage extends Message
{
    /**
     * No fields of its own, so nothing is added to the stored table.
     */
    private static final int TRANSIENT_VARIABLE_COUNT = 0;
    private static final long serialVersionUID = 8262196406680701148L;
    
    public SessionMasterChangedMessage(final ObjectId from, final ObjectId to)
    {
        super(from, to, TRANSIENT_VARIABLE_COUNT);
    }
}

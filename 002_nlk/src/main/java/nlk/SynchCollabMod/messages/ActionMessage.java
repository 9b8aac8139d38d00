/*
 * Wraps a required Packet in a Message; it adds no fields, so the packet travels through Message's
 * own storage of it.
 */
package nlk.SynchCollabMod.messages;

import nlk.base.ObjectId;

public class ActionMessage extends Message {

	public ActionMessage(ObjectId clientId, ObjectId resourceId, Packet packet) {
		super(clientId, resourceId, TRANSIENT_VARIABLE_COUNT);
		if (packet == null) {
			throw new NullPointerException("packet");
		}
		_packet = packet;
	}

	private static final long serialVersionUID = 5250793639539163887L;
	private static final int TRANSIENT_VARIABLE_COUNT = 0;	
}

/*
 * Holds just the client and resource ids Message needs, both non-null; it declares no transient
 * fields, so its count is zero.
 */
package nlk.SynchCollabMod.messages;

import nlk.base.ObjectId;

public class MapClosedMessage extends Message {

	public MapClosedMessage(ObjectId clientId, ObjectId resourceId) {
		super(clientId, resourceId, TRANSIENT_VARIABLE_COUNT);
	}

	private static final int TRANSIENT_VARIABLE_COUNT = 0;
	private static final long serialVersionUID = 4153935571779189293L;
}

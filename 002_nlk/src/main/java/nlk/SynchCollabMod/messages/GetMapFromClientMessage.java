/*
 * Carries only the client and resource ids that Message requires, both non-null, and adds no
 * fields of its own.
 */
package nlk.SynchCollabMod.messages;

import nlk.base.ObjectId;

public class GetMapFromClientMessage extends Message {

	public GetMapFromClientMessage(ObjectId clientId, ObjectId resourceId) {
		super(clientId, resourceId, TRANSIENT_VARIABLE_COUNT);
	}

	private static final int TRANSIENT_VARIABLE_COUNT = 0;
	private static final long serialVersionUID = 5802405590104287662L;
	
}

/*
 * Chat line between session clients: a required sender and body plus an optional attached object,
 * all held in transient fields and copied to and from the stored table by the two update methods.
 */
package nlk.SynchCollabMod.messages;

import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class ChatMessage extends Message {

	public ChatMessage(ObjectId resourceId, ObjectId clientId, String sender, String messageBody) {
		// The parameters come resource-first, but Message takes the client id first.
		super(clientId, resourceId, TRANSIENT_VARIABLE_COUNT);
		if (sender == null) {
			throw new NullPointerException("sender");
		}
		if (messageBody == null) {
			throw new NullPointerException("body");
		}
		_sender = sender;
		_messageBody = messageBody;
	}

	/**
	 * Optional; null is allowed and simply leaves the object out of the table.
	 */
	public void setMessageObject(Object messageObject) {
		_messageObject = messageObject;
	}

	public String getMessageBody() {
		return _messageBody;
	}

	public Object getMessageObject() {
		return _messageObject;
	}

	public String getMessageSender() {
		return _sender;
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateHashtable()
	 */
	public void updateHashtable() {
		super.updateHashtable();
		put(SENDER_KEY, _sender);
		put(MESSAGE_BODY_KEY, _messageBody);
		// Only put when set, so a message without an attached object carries no such entry.
		if (_messageObject != null) {
			put(MESSAGE_OBJECT_KEY, _messageObject);
		}
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateTransients()
	 */
	public void updateTransients() throws EssentialFieldMissingXcp, IncompatibleVersionXcp,
		VersionMismatchXcp {
		super.updateTransients();
		_sender = (String) get(SENDER_KEY);
		_messageBody = (String) get(MESSAGE_BODY_KEY);
		_messageObject = get(MESSAGE_OBJECT_KEY);
	}

	private transient String _sender;
	private transient String _messageBody;
 	private transient Object _messageObject = null;
	private static final String SENDER_KEY = "sender";
	private static final String MESSAGE_BODY_KEY = "messade_body";
	private static final String MESSAGE_OBJECT_KEY = "message_object";
	/**
	 * Three transient fields are declared here; the count is added to Message's own when
	 * constructing.
	 */
	private static final int TRANSIENT_VARIABLE_COUNT = 3; 
	private static final long serialVersionUID = -3258304737658446079L;
}

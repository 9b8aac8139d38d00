/*
 * Reply used in bandwidth estimation: it carries a departure time and the size of the message it
 * answers, measures its own serialized size at construction, and can flag that it replies to a
 * map-sending message.
 */
package nlk.SynchCollabMod.messages;

import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class EstimateBandwidthMessage extends Message {

	public EstimateBandwidthMessage(ObjectId resourceId, long serviceDepartureTime,
		int originalMessageSize) {
		// Uses the resource-only constructor, so no client id is set.
		super(resourceId, TRANSIENT_VARIABLE_COUNT);
		_serviceDepartureTime = serviceDepartureTime;
		_originalMessageSize = originalMessageSize;
		// Size is measured last, after both fields are set; later calls to the flag setter do not
		// remeasure it.
		estimateMessageSize();
	}

	public void setReplyingToSendMapToClientMsg() {
		_replyToSendMapToClientMessage = true;
	}

	public long getServiceDepartureTime() {
		return _serviceDepartureTime;
	}

	public int getOriginalMessageSize() {
		return _originalMessageSize;
	}

	public int getBothMessagesSize() {
		// Sum of the answered message's size and this one's, e.g. 2000 given plus 350 measured
		// gives 2350.
		return _originalMessageSize + _size;
	}

	public boolean isReplyingToSendMapToClientMsg() {
		return _replyToSendMapToClientMessage;
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateHashtable()
	 */
	public void updateHashtable() {
		super.updateHashtable();
		// This value comes from this class's own field, which hides Message's field of the same
		// name.
		put(SERVICE_DEPARTURE_TIME_KEY, new Long(_serviceDepartureTime));
		put(ORIGINAL_MESSAGE_SIZE_KEY, new Integer(_originalMessageSize));
		put(REPLY_TO_SEND_MAP_TO_CLIENT_MESSAGE_KEY, new Boolean(_replyToSendMapToClientMessage));
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateTransients()
	 */
	public void updateTransients() throws EssentialFieldMissingXcp, IncompatibleVersionXcp,
		VersionMismatchXcp {
		super.updateTransients();
		// Each entry is unboxed, so all three must be present; updateHashtable always puts them.
		_serviceDepartureTime = ((Long) get(SERVICE_DEPARTURE_TIME_KEY)).longValue();
		_originalMessageSize = ((Integer) get(ORIGINAL_MESSAGE_SIZE_KEY)).intValue();
		_replyToSendMapToClientMessage =
			((Boolean) get(REPLY_TO_SEND_MAP_TO_CLIENT_MESSAGE_KEY)).booleanValue();
	}

	private transient boolean _replyToSendMapToClientMessage = false;
	private transient long _serviceDepartureTime;
	private transient int _originalMessageSize;
	private static final String SERVICE_DEPARTURE_TIME_KEY = "service_departure_time";
	private static final String ORIGINAL_MESSAGE_SIZE_KEY = "original_message_size";
	private static final String REPLY_TO_SEND_MAP_TO_CLIENT_MESSAGE_KEY =
		"reply_to_send_map_to_client_message";
	private static final int TRANSIENT_VARIABLE_COUNT = 3;
	private static final long serialVersionUID = -3702388994111928818L;
}

package nlk.SynchCollabMod.messages;

import nlk.base.ObjectId;

public class IncrementedBandwidthMessage extends Message {

	public IncrementedBandwidthMessage(ObjectId resourceId, int messageSize, int maxMessageSize) {
		super(resourceId, TRANSIENT_VARIABLE_COUNT);

		// Padding payload: ten times the given size, capped at the maximum when one is set
		if (messageSize > 0) {
			messageSize *= 10;
			if (maxMessageSize != 0) {
				if (messageSize > maxMessageSize) {
					messageSize = maxMessageSize;
				}
			}
			_bigObject = new byte[messageSize];
		} else {
			_bigObject = new byte[DEFAULT_BIG_OBJECT_SIZE];
		}
		// Marks the message as a bandwidth probe stamped with the current time, then measures its
		// serialized size.
		setEstimateBandwidth(System.currentTimeMillis());
		estimateMessageSize();
	}

	private transient byte[] _bigObject;
	private static final int DEFAULT_BIG_OBJECT_SIZE = 100;
	private static final int TRANSIENT_VARIABLE_COUNT = 0;
	private static final long serialVersionUID = 5783840182666580238L;
}

/*
 * Probe for bandwidth estimation that pads itself with a byte array, stamps the current time as
 * its departure and measures its serialized size.
 */
package nlk.SynchCollabMod.messages;

import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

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
		// Sets Message's bandwidth flag and departure time; measuring comes after the array is
		// allocated so the padding exists when the message is serialized.
		setEstimateBandwidth(System.currentTimeMillis());
		estimateMessageSize();
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateHashtable()
	 */
	public void updateHashtable() {
		super.updateHashtable();
		put(BIG_OBJECT_KEY, _bigObject);
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateTransients()
	 */
	public void updateTransients() throws EssentialFieldMissingXcp, IncompatibleVersionXcp,
		VersionMismatchXcp {
		super.updateTransients();
		_bigObject = (byte[]) get(BIG_OBJECT_KEY);
	}

	private transient byte[] _bigObject;
	private static final String BIG_OBJECT_KEY = "big_object";
	private static final int DEFAULT_BIG_OBJECT_SIZE = 100;
	private static final int TRANSIENT_VARIABLE_COUNT = 1;
	private static final long serialVersionUID = 5783840182666580238L;
}

/*
 * Base of every message here: it holds the required resource id, an optional client id, packet and
 * concept map, a bandwidth flag with departure time, and a cached serialized size. Fields are
 * transient and move through the stored table: updateHashtable copies them in and updateTransients
 * reads them back, each subclass calling super first and then handling its own fields. The size is
 * measured by serializing the whole object, lazily or on request.
 */
package nlk.SynchCollabMod.messages;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import nlk.base.BaseStorableObject;
import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class Message extends BaseStorableObject {

	public Message(ObjectId resourceId, int additionalTransientVariables) {
		// The count passed up is Message's seven fields plus the subclass's own.
		super(TRANSIENT_VARIABLE_COUNT + additionalTransientVariables);
		if (resourceId == null) {
			throw new NullPointerException("resourceId");
		}
		_bandwidthFlag = false;
		_resourceId = resourceId;
	}

	public Message(ObjectId clientId, ObjectId resourceId, int additionalTransientVariables) {
		super(TRANSIENT_VARIABLE_COUNT + additionalTransientVariables);
		if (clientId == null) {
			throw new NullPointerException("clientId");
		}
		if (resourceId == null) {
			throw new NullPointerException("resourceId");
		}
		_bandwidthFlag = false;
		_clientId = clientId;
		_resourceId = resourceId;
	}

	public void setEstimateBandwidth(long serviceDepartureTime) {
		_bandwidthFlag = true;
		_serviceDepartureTime = serviceDepartureTime;		
	}

	public ObjectId getClientId() {
		return _clientId;
	}

	public ObjectId getResourceId() {
		return _resourceId;
	}

	public Packet getPacket() {
		return _packet;
	}

	public ConceptMap getCMap() {
		return _cmap;
	}

	public boolean isEstimatingBandwidth() {
		return _bandwidthFlag;
	}

	public long getServiceDepartureTime() {
		return _serviceDepartureTime;
	}

	public int getMessageSize() {
		// -1 marks a size never measured; a failed measurement leaves 0, which is not remeasured
		// here.
		if(_size == -1) {
			estimateMessageSize();
		}
		return _size;
	}

	// Size is the byte length of this message when serialized
	public void estimateMessageSize() {
		// Reset first so any exception during serialization leaves 0, not a stale value.
		_size = 0;
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			// Java serialization of this object; the size is the number of bytes the byte stream
			// has received.
			objectStream.writeObject(this);
			_size = byteStream.size();
			byteStream.close();
			objectStream.close();
		} catch (Exception e) {
			System.out.println("Message :: Exception while calculating message size.");
		}
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateHashtable()
	 */
	public void updateHashtable() {
		super.updateHashtable();

		// Flag, resource id, departure time and size are always put; packet, client id and concept
		// map only when non-null.
		put(BANDWIDTH_FLAG_KEY, new Boolean(_bandwidthFlag));

		if (_packet != null) {
			put(PACKET_KEY, _packet);
		}
		put(RESOURCE_ID_KEY, _resourceId);
		if (_clientId != null) {
			put(CLIENT_ID_KEY, _clientId);
		}
		if (_cmap != null) {
			put(CMAP_KEY, _cmap);
		}
		put(SERVICE_DEPARTURE_TIME_KEY, new Long(_serviceDepartureTime));
		put(SIZE_KEY, new Integer(_size));
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateTransients()
	 */
	public void updateTransients() throws EssentialFieldMissingXcp, IncompatibleVersionXcp,
		VersionMismatchXcp {
		super.updateTransients();
		// The flag, time and size entries are unboxed, so they must be present, which
		// updateHashtable ensures.
		_bandwidthFlag = ((Boolean) get(BANDWIDTH_FLAG_KEY)).booleanValue();
		_packet = (Packet) get(PACKET_KEY);
		_resourceId = (ObjectId) get(RESOURCE_ID_KEY);
		_clientId = (ObjectId) get(CLIENT_ID_KEY);
		_cmap = (ConceptMap) get(CMAP_KEY);
		_serviceDepartureTime = ((Long) get(SERVICE_DEPARTURE_TIME_KEY)).longValue();
		_size = ((Integer) get(SIZE_KEY)).intValue();
	}

	protected transient boolean _bandwidthFlag;
	protected transient Packet _packet;
	protected transient ObjectId _resourceId;
	protected transient ObjectId _clientId;
	protected transient ConceptMap _cmap;
	protected transient long _serviceDepartureTime;
	/**
	 * Starts at -1 so getMessageSize knows no measurement has run yet.
	 */
	protected transient int _size = -1;
	private static final String BANDWIDTH_FLAG_KEY = "bandwidth_flag";
	/**
	 * These key strings are what the table holds; changing one would stop reading entries written
	 * under the old string.
	 */
	private static final String PACKET_KEY = "event_name";
	private static final String RESOURCE_ID_KEY = "action";
	private static final String CLIENT_ID_KEY = "client_sequence_number";
	private static final String CMAP_KEY = "cmap";
	private static final String SERVICE_DEPARTURE_TIME_KEY = "service_departure_time";
	private static final String SIZE_KEY = "size";
	private static final int TRANSIENT_VARIABLE_COUNT = 7;
	private static final long serialVersionUID = -7085816383972828642L;
}

/*
 * Asks a client to join collaboration on a map, carrying who requests it, which server to use and
 * the map's name. Every one of these five values is required at construction, kept in transient
 * fields, and copied to and from the stored table by the two update methods.
 */
package nlk.SynchCollabMod.messages;

import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class CollaborationRequestMessage extends Message {

	public CollaborationRequestMessage(ObjectId resourceId, ObjectId clientId,
		String requestingClientName, ObjectId serverId, ObjectId requestningClientId, String serverIP,
		String mapName) {
		// Parameters start resource-first, but Message takes the client id first; the requesting
		// client's id is a separate value from this client id.
		super(clientId, resourceId, TRANSIENT_VARIABLE_COUNT);
		if (requestingClientName == null) {
			throw new NullPointerException("requestClientName");
		}
		if (serverId == null) {
			throw new NullPointerException("serverId");
		}
		if (requestningClientId == null) {
			throw new NullPointerException("requestClientId");
		}
		if (serverIP == null) {
			throw new NullPointerException("serverIP");
		}
		if (mapName == null) {
			throw new NullPointerException("mapName");
		}
		_requestClientName = requestingClientName;
		_serverId = serverId;
		_requestClientId = requestningClientId;
		_serverIP = serverIP;
		_mapName = mapName;
	}

	public String getRequestingClientName() {
		return _requestClientName;
	}

	public ObjectId getServerId() {
		return _serverId;
	}

	public ObjectId getRequestingClientId() {
		return _requestClientId;
	}

	public String getServerIP() {
		return _serverIP;
	}

	public String getMapName() {
		return _mapName;
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateHashtable()
	 */
	public void updateHashtable() {
		// All five fields are always put, as the constructor rejects null for each of them.
		super.updateHashtable();
		put(REQUEST_CLIENT_NAME_KEY, _requestClientName);
		put(SERVER_ID_KEY, _serverId);
		put(REQUEST_CLIENT_ID_KEY, _requestClientId);
		put(SERVER_IP_KEY, _serverIP);
		put(MAP_NAME_KEY, _mapName);
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateTransients()
	 */
	public void updateTransients() throws EssentialFieldMissingXcp, IncompatibleVersionXcp,
		VersionMismatchXcp {
		// Casts assume each entry holds the type updateHashtable wrote; another type throws
		// ClassCastException.
		super.updateTransients();
		_requestClientName = (String) get(REQUEST_CLIENT_NAME_KEY);
		_serverId = (ObjectId) get(SERVER_ID_KEY);
		_requestClientId = (ObjectId) get(REQUEST_CLIENT_ID_KEY);
		_serverIP = (String) get(SERVER_IP_KEY);
		_mapName = (String) get(MAP_NAME_KEY);
	}

	private transient String _requestClientName;
	private transient ObjectId _serverId;
	private transient ObjectId _requestClientId;
	private transient String _serverIP;
	private transient String _mapName;
	private static final String REQUEST_CLIENT_NAME_KEY = "request_client_name";
	private static final String SERVER_ID_KEY = "server_id";
	private static final String REQUEST_CLIENT_ID_KEY = "request_client_id";
	private static final String SERVER_IP_KEY = "server_ip";
	private static final String MAP_NAME_KEY = "map_name";
	/**
	 * Matches the five transient fields above; Message adds its own count to it.
	 */
	private static final int TRANSIENT_VARIABLE_COUNT = 5;
	private static final long serialVersionUID = 4784952725457712833L;
}

/*
 * Carries a vector of connected clients, kept as an ExtVector that starts empty and is filled by
 * the setter, then copied to and from the stored table.
 */
package nlk.SynchCollabMod.messages;

import java.util.Vector;

import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class GetSessionClientsMessage extends Message {

	public GetSessionClientsMessage(ObjectId resourceId, ObjectId clientId) {
		super(clientId, resourceId, TRANSIENT_VARIABLE_COUNT);
	}

	public void setConnectedClients(Vector clients) {
		if (clients == null) {
			throw new NullPointerException("clients");
		}
		// Rejects null, then wraps the given Vector in a new ExtVector.
		_connectedClients = new ExtVector(clients);
	}

	public Vector getConnectedClients() {
		// Before any setter call this reads the initial empty ExtVector rather than null.
		return _connectedClients.getVector();
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateHashtable()
	 */
	public void updateHashtable() {
		super.updateHashtable();
		put(CONNECTED_CLIENTS_KEY, _connectedClients);
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateTransients()
	 */
	public void updateTransients() throws EssentialFieldMissingXcp, IncompatibleVersionXcp,
		VersionMismatchXcp {
		super.updateTransients();
		// Replaces the initial empty vector with whatever entry was stored.
		_connectedClients = (ExtVector) get(CONNECTED_CLIENTS_KEY);
	}

	private transient ExtVector _connectedClients = new ExtVector();
	private static final String CONNECTED_CLIENTS_KEY = "connected_clients";
	private static final int TRANSIENT_VARIABLE_COUNT = 1;
	private static final long serialVersionUID = -3532100388868671376L;
}

/*
 * Asks to connect a named client to a session: the user name is required and kept in a transient
 * field that the update methods copy to and from the stored table.
 */
package nlk.SynchCollabMod.messages;

import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class ConnectClientToSessionMessage extends Message {

	public ConnectClientToSessionMessage(ObjectId clientId, ObjectId resourceId, String clientName) {
		// Unlike the joined and left messages, parameters here already come client-first, matching
		// Message.
		super(clientId, resourceId, TRANSIENT_VARIABLE_COUNT);
		if (clientName == null) {
			throw new NullPointerException("clientUserName");
		}
		_clientUserName = clientName;
	}

	public String getClientUserName() {
		return _clientUserName;
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateHashtable()
	 */
	public void updateHashtable() {
		super.updateHashtable();
		put(CLIENT_USER_NAME_KEY, _clientUserName);
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateTransients()
	 */
	public void updateTransients() throws EssentialFieldMissingXcp, IncompatibleVersionXcp,
		VersionMismatchXcp {
		super.updateTransients();
		// Runs after super so Message's own fields are restored first.
		_clientUserName = (String) get(CLIENT_USER_NAME_KEY);
	}

	private transient String _clientUserName;
	private static final String CLIENT_USER_NAME_KEY = "client_user_name";
	private static final int TRANSIENT_VARIABLE_COUNT = 1;
	private static final long serialVersionUID = -9099180271807352135L;
}

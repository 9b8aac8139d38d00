/*
 * Announces that a named user left a session; the name is required at construction and kept in a
 * transient field that the update methods copy to and from the stored table.
 */
package nlk.SynchCollabMod.messages;

import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class ClientLeftSessionMessage extends Message {

	public ClientLeftSessionMessage(ObjectId resourceId, ObjectId clientId, String leavingUser) {
		// Parameters are resource-first, but Message takes the client id first; both must be
		// non-null.
		super(clientId, resourceId, TRANSIENT_VARIABLE_COUNT);
		if (leavingUser == null) {
			throw new NullPointerException("leavingUser");
		}
		_leavingUserName = leavingUser;
	}

	public String getLeavingUserName() {
		return _leavingUserName;
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateHashtable()
	 */
	public void updateHashtable() {
		super.updateHashtable();
		put(LEAVING_USER_NAME_KEY, _leavingUserName);
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateTransients()
	 */
	public void updateTransients() throws EssentialFieldMissingXcp, IncompatibleVersionXcp,
		VersionMismatchXcp {
		super.updateTransients();
		// Runs after super so Message's own fields are restored before this one.
		_leavingUserName = (String) get(LEAVING_USER_NAME_KEY);
	}

	private transient String _leavingUserName;
	private static final String LEAVING_USER_NAME_KEY = "leaving_user_name";
	private static final int TRANSIENT_VARIABLE_COUNT = 1;
	private static final long serialVersionUID = 2159827806531632610L;
}

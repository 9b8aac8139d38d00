/*
 * Announces that a named user joined a session; the name is required at construction and kept in a
 * transient field that the update methods copy to and from the stored table.
 */
package nlk.SynchCollabMod.messages;

import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

public class ClientJoinedSessionMessage extends Message {

	public ClientJoinedSessionMessage(ObjectId resourceId, ObjectId clientId, String joiningUser) {
		// Parameters are resource-first, but Message takes the client id first; both must be
		// non-null.
		super(clientId, resourceId, TRANSIENT_VARIABLE_COUNT);
		if (joiningUser == null) {
			throw new NullPointerException("joiningUser");
		}
		_joiningUserName = joiningUser;
	}

	public String getJoiningUserName() {
		return _joiningUserName;
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateHashtable()
	 */
	public void updateHashtable() {
		super.updateHashtable();
		put(JOINING_USER_NAME_KEY, _joiningUserName);
	}

	/**
	 * @see nlk.base.BaseStorableObject#updateTransients()
	 */
	public void updateTransients() throws EssentialFieldMissingXcp, IncompatibleVersionXcp,
		VersionMismatchXcp {
		super.updateTransients();
		// Runs after super so Message's own fields are restored before this one.
		_joiningUserName = (String) get(JOINING_USER_NAME_KEY);
	}

	private transient String _joiningUserName;
	private static final String JOINING_USER_NAME_KEY = "joining_user_name";
	private static final int TRANSIENT_VARIABLE_COUNT = 1;
	private static final long serialVersionUID = -4836041718149703313L;
}

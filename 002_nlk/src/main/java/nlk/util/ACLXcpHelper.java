package nlk.util;

import nlk.base.ObjectId;

/**
 * Travels with a request to a server and tells what to do when the server refuses it for lack of
 * permission: whether the user is asked for another account and password, and the message shown
 * when asked. Subclasses give a message that depends on the server, folder and permission.
 */
public class ACLXcpHelper {

	/** whether the user is asked for an account and password when permission is refused */
	public boolean _promptUser;

	/** the message shown to the user, or null for none */
	protected String _message = null;

	public ACLXcpHelper(boolean promptUser) {
		_promptUser = promptUser;
	}

	/** Asks the user, showing the given message. */
	public ACLXcpHelper(String message) {
		this(true);
		_message = message;
	}

	/** The message for a refusal of permission on the given server and folder; null for none. */
	public String getUserMessage(ObjectId serverId, ObjectId folderId, String permission) {
		return _message;
	}
}

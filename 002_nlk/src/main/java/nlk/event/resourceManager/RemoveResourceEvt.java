package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

/**
  This event is posted when a resource manager wants to remove (delete)
  an existing local or remote resource.
 */
public class RemoveResourceEvt extends ModuleEvt {
	// ---------------------------------------------------------------------------

	// ---[ Constructor ]---------------------------------------------------------

	public RemoveResourceEvt() {
		// Leaves all fields null, so they must be assigned before posting.
		super(null);
	}
	// ---------------------------------------------------------------------------

	// ---[ Constructor ]---------------------------------------------------------

	public RemoveResourceEvt(Module module,
		ObjectId folderServerId,
		ObjectId folderId,
		ObjectId resourceId,
		String account,
		String password,
		ProgressReporter progressReporter)
	{
		// Stores each argument as given, without the null checks that CopyResourceEvt applies.
		super(module);
		_serverId = folderServerId;
		_folderId = folderId;
		_resourceId = resourceId;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}
	// ---------------------------------------------------------------------------

	// ---[ Properties ]----------------------------------------------------------
	// ---------------------------------------------------------------------------

	/** The account used to access the resource that will be deleted. */
	public String _account;

	/** The ID of the folder to operate upon. */
	public ObjectId _folderId;

	/** The ID of the server that the folder is on. */
	public ObjectId _serverId;

	/** The ID of the resource to remove. */
	public ObjectId _resourceId;

	/** The password for resource that will be deleted. */
	public String _password;

	/** The object used to report the progress of the remove resource operation. */
	public ProgressReporter _progressReporter;
}
// ---------------------------------------------------------------------------

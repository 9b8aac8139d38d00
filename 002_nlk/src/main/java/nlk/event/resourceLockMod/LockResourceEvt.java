package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;
import nlk.util.ACLXcpHelper;

/**
  This event is posted to ask for: lock resource.
 */
public class LockResourceEvt extends ModuleEvt {

	public LockResourceEvt() {
		super(null);
	}

	public LockResourceEvt(Module module) {
		super(module);
	}

	public LockResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, String lockType, ProgressReporter progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_lockType = lockType;
		_progressReporter = progressReporter;
	}

	public ACLXcpHelper _aclXcpHelper;
	/** The id of the folder. */
	public ObjectId _folderId;
	public String _lockType;
	/** The object that reports the progress, or null. */
	public ProgressReporter _progressReporter;
	/** The id of the resource. */
	public ObjectId _resourceId;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}

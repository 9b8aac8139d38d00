package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
  This event is posted to ask for: unlock resource.
 */
public class UnlockResourceEvt extends ModuleEvt {

	public UnlockResourceEvt() {
		super(null);
	}

	public UnlockResourceEvt(Module module) {
		super(module);
	}

	public UnlockResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, ProgressReporter progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_progressReporter = progressReporter;
	}

	/** The id of the folder. */
	public ObjectId _folderId;
	/** The object that reports the progress, or null. */
	public ProgressReporter _progressReporter;
	/** The id of the resource. */
	public ObjectId _resourceId;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}

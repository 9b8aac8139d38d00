package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.ACLXcpHelper;

/**
  This event is posted to ask for: create and lock resource.
 */
public class CreateAndLockResourceEvt extends ModuleEvt {

	public CreateAndLockResourceEvt() {
		super(null);
	}

	public CreateAndLockResourceEvt(Module module) {
		super(module);
	}

	public CreateAndLockResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ResourceInfo resourceInfo, ProgressReporter progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceInfo = resourceInfo;
		_progressReporter = progressReporter;
	}

	public ACLXcpHelper _aclXcpHelper;
	/** The id of the folder. */
	public ObjectId _folderId;
	/** The object that reports the progress, or null. */
	public ProgressReporter _progressReporter;
	/** The resource information. */
	public ResourceInfo _resourceInfo;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}

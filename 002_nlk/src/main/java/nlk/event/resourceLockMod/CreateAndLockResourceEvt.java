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
	public ObjectId _folderId;
	public ProgressReporter _progressReporter;
	public ResourceInfo _resourceInfo;
	public ObjectId _serverId;
}

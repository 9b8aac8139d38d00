package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a RemoveResourceEvt: its result, or the exception that kept it from being done.
 */
public class RemoveResourceRepEvt extends ModuleEvt {

	public RemoveResourceRepEvt() {
		super(null);
	}

	public RemoveResourceRepEvt(Module module) {
		super(module);
	}

	public RemoveResourceRepEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
	}

	public RemoveResourceRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	public ResioXcp _exception;
	public ObjectId _folderId;
	public ObjectId _resourceId;
	public ObjectId _serverId;
}

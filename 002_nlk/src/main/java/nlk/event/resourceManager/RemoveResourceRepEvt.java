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

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	/** The id of the folder. */
	public ObjectId _folderId;
	/** The id of the resource. */
	public ObjectId _resourceId;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}

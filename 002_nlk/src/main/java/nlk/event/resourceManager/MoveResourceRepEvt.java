package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a MoveResourceEvt: its result, or the exception that kept it from being done.
 */
public class MoveResourceRepEvt extends ModuleEvt {

	public MoveResourceRepEvt() {
		super(null);
	}

	public MoveResourceRepEvt(Module module) {
		super(module);
	}

	public MoveResourceRepEvt(Module module, ObjectId srcServerId, ObjectId srcFolderId, ObjectId srcResourceId, ResourceInfo resourceInfo) {
		super(module);
		_srcServerId = srcServerId;
		_srcFolderId = srcFolderId;
		_srcResourceId = srcResourceId;
		_resourceInfo = resourceInfo;
	}

	public MoveResourceRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	/** The resource information. */
	public ResourceInfo _resourceInfo;
	public ObjectId _srcFolderId;
	public ObjectId _srcResourceId;
	public ObjectId _srcServerId;
}

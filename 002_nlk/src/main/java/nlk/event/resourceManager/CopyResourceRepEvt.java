package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a CopyResourceEvt: its result, or the exception that kept it from being done.
 */
public class CopyResourceRepEvt extends ModuleEvt {

	public CopyResourceRepEvt() {
		super(null);
	}

	public CopyResourceRepEvt(Module module) {
		super(module);
	}

	public CopyResourceRepEvt(Module module, ObjectId srcServerId, ObjectId srcFolderId, ObjectId srcResourceId, ResourceInfo resourceInfo) {
		super(module);
		_srcServerId = srcServerId;
		_srcFolderId = srcFolderId;
		_srcResourceId = srcResourceId;
		_resourceInfo = resourceInfo;
	}

	public CopyResourceRepEvt(Module module, ResioXcp exception) {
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

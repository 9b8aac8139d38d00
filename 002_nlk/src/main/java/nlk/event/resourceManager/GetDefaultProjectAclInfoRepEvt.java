package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ProjectAclInfo;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a GetDefaultProjectAclInfoEvt: its result, or the exception that kept it from being done.
 */
public class GetDefaultProjectAclInfoRepEvt extends ModuleEvt {

	public GetDefaultProjectAclInfoRepEvt() {
		super(null);
	}

	public GetDefaultProjectAclInfoRepEvt(Module module) {
		super(module);
	}

	public GetDefaultProjectAclInfoRepEvt(Module module, ProjectAclInfo defaultProjectAclInfo) {
		super(module);
		_defaultProjectAclInfo = defaultProjectAclInfo;
	}

	public GetDefaultProjectAclInfoRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	public ProjectAclInfo _defaultProjectAclInfo;
	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
}

package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ProjectAclInfo;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a GetProjectAclInfoEvt: its result, or the exception that kept it from being done.
 */
public class GetProjectAclInfoRepEvt extends ModuleEvt {

	public GetProjectAclInfoRepEvt() {
		super(null);
	}

	public GetProjectAclInfoRepEvt(Module module) {
		super(module);
	}

	public GetProjectAclInfoRepEvt(Module module, ProjectAclInfo projectAclInfo) {
		super(module);
		_projectAclInfo = projectAclInfo;
	}

	public GetProjectAclInfoRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	/** The access control list of the folder. */
	public ProjectAclInfo _projectAclInfo;
}

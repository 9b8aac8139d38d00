package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ProjectACL;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a SetProjectACLEvt: its result, or the exception that kept it from being done.
 */
public class SetProjectACLRepEvt extends ModuleEvt {

	public SetProjectACLRepEvt() {
		super(null);
	}

	public SetProjectACLRepEvt(Module module) {
		super(module);
	}

	public SetProjectACLRepEvt(Module module, ProjectACL projectACL) {
		super(module);
		_projectACL = projectACL;
	}

	public SetProjectACLRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	public ProjectACL _projectACL;
}

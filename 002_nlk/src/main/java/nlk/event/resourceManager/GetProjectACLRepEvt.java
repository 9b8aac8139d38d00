package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import java.security.Principal;
import nlk.base.ProjectACL;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a GetProjectACLEvt: its result, or the exception that kept it from being done.
 */
public class GetProjectACLRepEvt extends ModuleEvt {

	public GetProjectACLRepEvt() {
		super(null);
	}

	public GetProjectACLRepEvt(Module module) {
		super(module);
	}

	public GetProjectACLRepEvt(Module module, ProjectACL projectACL, Principal principal) {
		super(module);
		_projectACL = projectACL;
		_principal = principal;
	}

	public GetProjectACLRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	public Principal _principal;
	public ProjectACL _projectACL;
}

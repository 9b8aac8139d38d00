package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a GetLocalInfoEvt: its result, or the exception that kept it from being done.
 */
public class GetLocalInfoRepEvt extends ModuleEvt {

	public GetLocalInfoRepEvt() {
		super(null);
	}

	public GetLocalInfoRepEvt(Module module) {
		super(module);
	}

	public GetLocalInfoRepEvt(Module module, ResourceInfo resourceInfo) {
		super(module);
		_resourceInfo = resourceInfo;
	}

	public GetLocalInfoRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	/** The resource information. */
	public ResourceInfo _resourceInfo;
}

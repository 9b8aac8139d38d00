package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.Resource;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a GetResourceEvt: its result, or the exception that kept it from being done.
 */
public class GetResourceRepEvt extends ModuleEvt {

	public GetResourceRepEvt() {
		super(null);
	}

	public GetResourceRepEvt(Module module) {
		super(module);
	}

	public GetResourceRepEvt(Module module, Resource resource) {
		super(module);
		_resource = resource;
	}

	public GetResourceRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	public Resource _resource;
}

package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a GetResourceInfoEvt: its result, or the exception that kept it from being done.
 */
public class GetResourceInfoRepEvt extends ModuleEvt {

	public GetResourceInfoRepEvt() {
		super(null);
	}

	public GetResourceInfoRepEvt(Module module) {
		super(module);
	}

	public GetResourceInfoRepEvt(Module module, ResourceInfo resourceInfo) {
		super(module);
		_resourceInfo = resourceInfo;
	}

	public GetResourceInfoRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	/** The resource information. */
	public ResourceInfo _resourceInfo;
}

package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a SetResourceInfoEvt: its result, or the exception that kept it from being done.
 */
public class SetResourceInfoRepEvt extends ModuleEvt {

	public SetResourceInfoRepEvt() {
		super(null);
	}

	public SetResourceInfoRepEvt(Module module) {
		super(module);
	}

	public SetResourceInfoRepEvt(Module module, ResourceInfo resourceInfo) {
		super(module);
		_resourceInfo = resourceInfo;
	}

	public SetResourceInfoRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	/** The resource information. */
	public ResourceInfo _resourceInfo;
}

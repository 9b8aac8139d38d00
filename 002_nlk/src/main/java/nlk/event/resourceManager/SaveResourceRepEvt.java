package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a SaveResourceEvt: its result, or the exception that kept it from being done.
 */
public class SaveResourceRepEvt extends ModuleEvt {

	public SaveResourceRepEvt() {
		super(null);
	}

	public SaveResourceRepEvt(Module module) {
		super(module);
	}

	public SaveResourceRepEvt(Module module, ResourceInfo resourceInfo) {
		super(module);
		_resourceInfo = resourceInfo;
	}

	public SaveResourceRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	/** The resource information. */
	public ResourceInfo _resourceInfo;
}

package nlk.event.importResource;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a AddURLEvt: its result, or the exception that kept it from being done.
 */
public class AddURLRepEvt extends ModuleEvt {

	public AddURLRepEvt() {
		super(null);
	}

	public AddURLRepEvt(Module module) {
		super(module);
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	/** The resource information. */
	public ResourceInfo _resourceInfo;
}

package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a UnlockResourceEvt: its result, or the exception that kept it from being done.
 */
public class UnlockResourceRepEvt extends ModuleEvt {

	public UnlockResourceRepEvt() {
		super(null);
	}

	public UnlockResourceRepEvt(Module module) {
		super(module);
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
}

package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockInfo;
import nlk.resio.LockToken;

/**
  The reply to a LockResourceEvt: its result, or the exception that kept it from being done.
 */
public class LockResourceRepEvt extends ModuleEvt {

	public LockResourceRepEvt() {
		super(null);
	}

	public LockResourceRepEvt(Module module) {
		super(module);
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	/** The information kept with the lock. */
	public LockInfo _lockInfo;
	/** The token of the lock. */
	public LockToken _lockToken;
}

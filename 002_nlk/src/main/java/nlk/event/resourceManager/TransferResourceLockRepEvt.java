package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a TransferResourceLockEvt: its result, or the exception that kept it from being done.
 */
public class TransferResourceLockRepEvt extends ModuleEvt {

	public TransferResourceLockRepEvt() {
		super(null);
	}

	public TransferResourceLockRepEvt(Module module) {
		super(module);
	}

	public TransferResourceLockRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
}

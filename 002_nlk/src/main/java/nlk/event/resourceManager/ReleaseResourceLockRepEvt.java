package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;

/**
  The reply to a ReleaseResourceLockEvt: its result, or the exception that kept it from being done.
 */
public class ReleaseResourceLockRepEvt extends ModuleEvt {

	public ReleaseResourceLockRepEvt() {
		super(null);
	}

	public ReleaseResourceLockRepEvt(Module module) {
		super(module);
	}

	public ReleaseResourceLockRepEvt(Module module, LockToken lockToken) {
		super(module);
		_lockToken = lockToken;
	}

	public ReleaseResourceLockRepEvt(Module module, ResioXcp exception, LockToken lockToken) {
		super(module);
		_exception = exception;
		_lockToken = lockToken;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	/** The token of the lock. */
	public LockToken _lockToken;
}

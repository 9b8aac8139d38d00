package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockInfo;
import nlk.resio.LockToken;

/**
  The reply to a CreateResourceAndGetLockEvt: its result, or the exception that kept it from being done.
 */
public class CreateResourceAndGetLockRepEvt extends ModuleEvt {

	public CreateResourceAndGetLockRepEvt() {
		super(null);
	}

	public CreateResourceAndGetLockRepEvt(Module module) {
		super(module);
	}

	public CreateResourceAndGetLockRepEvt(Module module, LockToken lockToken) {
		super(module);
		_lockToken = lockToken;
	}

	public CreateResourceAndGetLockRepEvt(Module module, ResioXcp exception, LockInfo lockInfo) {
		super(module);
		_exception = exception;
		_lockInfo = lockInfo;
	}

	public CreateResourceAndGetLockRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	public LockToken getLockToken() { return _lockToken; }

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	/** The information kept with the lock. */
	public LockInfo _lockInfo;
	/** The token of the lock. */
	public LockToken _lockToken;
}

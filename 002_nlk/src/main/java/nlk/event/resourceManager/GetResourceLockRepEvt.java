package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockInfo;
import nlk.resio.LockToken;

/**
  The reply to a GetResourceLockEvt: its result, or the exception that kept it from being done.
 */
public class GetResourceLockRepEvt extends ModuleEvt {

	public GetResourceLockRepEvt() {
		super(null);
	}

	public GetResourceLockRepEvt(Module module) {
		super(module);
	}

	public GetResourceLockRepEvt(Module module, LockToken lockToken) {
		super(module);
		_lockToken = lockToken;
	}

	public GetResourceLockRepEvt(Module module, ResioXcp exception, LockInfo lockInfo) {
		super(module);
		_exception = exception;
		_lockInfo = lockInfo;
	}

	public GetResourceLockRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	public LockInfo getLockInfo() { return _lockInfo; }

	public LockToken getLockToken() { return _lockToken; }

	public ResioXcp _exception;
	public LockInfo _lockInfo;
	public LockToken _lockToken;
}

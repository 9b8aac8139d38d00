package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;
import nlk.resio.LockToken;

/**
  This event is posted to ask for: transfer resource lock.
 */
public class TransferResourceLockEvt extends ModuleEvt {

	public TransferResourceLockEvt() {
		super(null);
	}

	public TransferResourceLockEvt(Module module) {
		super(module);
	}

	public TransferResourceLockEvt(Module module, LockToken lockToken, ObjectId newClientId, ProgressReporter progressReporter) {
		super(module);
		_lockToken = lockToken;
		_newClientId = newClientId;
		_progressReporter = progressReporter;
	}

	/** The token of the lock. */
	public LockToken _lockToken;
	public ObjectId _newClientId;
	/** The object that reports the progress, or null. */
	public ProgressReporter _progressReporter;
}

package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.resio.LockToken;

/**
  This event is posted to ask for: release resource lock.
 */
public class ReleaseResourceLockEvt extends ModuleEvt {

	public ReleaseResourceLockEvt() {
		super(null);
	}

	public ReleaseResourceLockEvt(Module module) {
		super(module);
	}

	public ReleaseResourceLockEvt(Module module, LockToken lockToken, ProgressReporter progressReporter) {
		super(module);
		_lockToken = lockToken;
		_progressReporter = progressReporter;
	}

	/** The token of the lock. */
	public LockToken _lockToken;
	/** The object that reports the progress, or null. */
	public ProgressReporter _progressReporter;
}

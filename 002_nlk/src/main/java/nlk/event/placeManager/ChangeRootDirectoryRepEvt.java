package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a ChangeRootDirectoryEvt: its result, or the exception that kept it from being done.
 */
public class ChangeRootDirectoryRepEvt extends ModuleEvt {

	public ChangeRootDirectoryRepEvt() {
		super(null);
	}

	public ChangeRootDirectoryRepEvt(Module module) {
		super(module);
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
}

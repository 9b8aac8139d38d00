package nlk.event.profile;

import core.base.Module;
import core.event.ModuleEvt;

/**
  The reply to a AddProfilePanelEvt: its result, or the exception that kept it from being done.
 */
public class AddProfilePanelRepEvt extends ModuleEvt {

	public AddProfilePanelRepEvt() {
		super(null);
	}

	public AddProfilePanelRepEvt(Module module) {
		super(module);
	}

	public AddProfilePanelRepEvt(Module module, Exception xcp) {
		super(module);
		_xcp = xcp;
	}

	/** The exception that kept the change from being done, or null. */
	public Exception _xcp;
}

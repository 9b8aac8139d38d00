package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
  The reply to a PartReaderRegistrationEvt: its result, or the exception that kept it from being done.
 */
public class PartReaderRegistrationRepEvt extends ModuleEvt {

	public PartReaderRegistrationRepEvt() {
		super(null);
	}

	public PartReaderRegistrationRepEvt(Module module) {
		super(module);
	}


}

package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
  The reply to a PartWriterRegistrationEvt: its result, or the exception that kept it from being done.
 */
public class PartWriterRegistrationRepEvt extends ModuleEvt {

	public PartWriterRegistrationRepEvt() {
		super(null);
	}

	public PartWriterRegistrationRepEvt(Module module) {
		super(module);
	}


}

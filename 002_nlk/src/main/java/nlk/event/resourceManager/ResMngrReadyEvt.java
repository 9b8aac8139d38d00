package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
  This event is posted when this happened: res mngr ready.
 */
public class ResMngrReadyEvt extends ModuleEvt {

	public ResMngrReadyEvt() {
		super(null);
	}

	public ResMngrReadyEvt(Module module) {
		super(module);
	}


}

package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
  This event is posted to ask for: get local info.
 */
public class GetLocalInfoEvt extends ModuleEvt {

	public GetLocalInfoEvt() {
		super(null);
	}

	public GetLocalInfoEvt(Module module) {
		super(module);
	}


}

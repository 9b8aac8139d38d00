package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
  This event is posted to ask for: get local server id.
 */
public class GetLocalServerIdEvt extends ModuleEvt {

	public GetLocalServerIdEvt() {
		super(null);
	}

	public GetLocalServerIdEvt(Module module) {
		super(module);
	}


}

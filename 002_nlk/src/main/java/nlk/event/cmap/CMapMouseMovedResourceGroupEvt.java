package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse moved resource group.
 */
public class CMapMouseMovedResourceGroupEvt extends CMapMouseMovedEvt {

	public CMapMouseMovedResourceGroupEvt() {
		super(null);
	}

	public CMapMouseMovedResourceGroupEvt(Module module) {
		super(module);
	}


}

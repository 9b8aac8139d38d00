package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse released resource group.
 */
public class CMapMouseReleasedResourceGroupEvt extends CMapMouseReleasedEvt {

	public CMapMouseReleasedResourceGroupEvt() {
		super(null);
	}

	public CMapMouseReleasedResourceGroupEvt(Module module) {
		super(module);
	}


}

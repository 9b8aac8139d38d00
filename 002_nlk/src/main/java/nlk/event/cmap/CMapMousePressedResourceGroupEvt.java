package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse pressed resource group.
 */
public class CMapMousePressedResourceGroupEvt extends CMapMousePressedEvt {

	public CMapMousePressedResourceGroupEvt() {
		super(null);
	}

	public CMapMousePressedResourceGroupEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse clicked resource group.
 */
public class CMapMouseClickedResourceGroupEvt extends CMapMouseClickedEvt {

	public CMapMouseClickedResourceGroupEvt() {
		super(null);
	}

	public CMapMouseClickedResourceGroupEvt(Module module) {
		super(module);
	}


}

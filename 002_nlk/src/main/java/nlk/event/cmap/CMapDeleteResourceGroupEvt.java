package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: delete resource group.
 */
public class CMapDeleteResourceGroupEvt extends CMapDeleteEntityEvt {

	public CMapDeleteResourceGroupEvt() {
		super(null);
	}

	public CMapDeleteResourceGroupEvt(Module module) {
		super(module);
	}


}

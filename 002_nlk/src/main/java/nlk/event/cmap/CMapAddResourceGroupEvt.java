package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: add resource group.
 */
public class CMapAddResourceGroupEvt extends CMapAddEntityEvt {

	public CMapAddResourceGroupEvt() {
		super(null);
	}

	public CMapAddResourceGroupEvt(Module module) {
		super(module);
	}

}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: resource group added.
 */
public class CMapResourceGroupAddedEvt extends CMapEntityAddedEvt {

	public CMapResourceGroupAddedEvt() {
		super(null);
	}

	public CMapResourceGroupAddedEvt(Module module) {
		super(module);
	}


}

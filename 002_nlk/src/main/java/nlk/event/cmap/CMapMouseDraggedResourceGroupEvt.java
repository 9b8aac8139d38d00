package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse dragged resource group.
 */
public class CMapMouseDraggedResourceGroupEvt extends CMapMouseDraggedEvt {

	public CMapMouseDraggedResourceGroupEvt() {
		super(null);
	}

	public CMapMouseDraggedResourceGroupEvt(Module module) {
		super(module);
	}


}

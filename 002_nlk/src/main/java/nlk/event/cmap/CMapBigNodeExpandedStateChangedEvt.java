package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: big node expanded state changed.
 */
public class CMapBigNodeExpandedStateChangedEvt extends CMapDSChangedEvt {

	public CMapBigNodeExpandedStateChangedEvt() {
		super(null);
	}

	public CMapBigNodeExpandedStateChangedEvt(Module module) {
		super(module);
	}


}

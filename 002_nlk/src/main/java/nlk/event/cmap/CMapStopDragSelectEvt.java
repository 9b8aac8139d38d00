package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: stop drag select.
 */
public class CMapStopDragSelectEvt extends CMapDragSelectEvt {

	public CMapStopDragSelectEvt() {
		super(null);
	}

	public CMapStopDragSelectEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: start drag select.
 */
public class CMapStartDragSelectEvt extends CMapDragSelectEvt {

	public CMapStartDragSelectEvt() {
		super(null);
	}

	public CMapStartDragSelectEvt(Module module) {
		super(module);
	}


}

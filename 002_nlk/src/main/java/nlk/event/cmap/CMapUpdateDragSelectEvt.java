package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: update drag select.
 */
public class CMapUpdateDragSelectEvt extends CMapDragSelectEvt {

	public CMapUpdateDragSelectEvt() {
		super(null);
	}

	public CMapUpdateDragSelectEvt(Module module) {
		super(module);
	}


}

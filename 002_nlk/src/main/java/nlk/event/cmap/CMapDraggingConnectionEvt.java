package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: dragging connection.
 */
public class CMapDraggingConnectionEvt extends CMapDraggingEntityEvt {

	public CMapDraggingConnectionEvt() {
		super(null);
	}

	public CMapDraggingConnectionEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse dragged connection.
 */
public class CMapMouseDraggedConnectionEvt extends CMapMouseDraggedEvt {

	public CMapMouseDraggedConnectionEvt() {
		super(null);
	}

	public CMapMouseDraggedConnectionEvt(Module module) {
		super(module);
	}


}

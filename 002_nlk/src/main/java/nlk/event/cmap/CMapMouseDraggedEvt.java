package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: mouse dragged.
 */
public class CMapMouseDraggedEvt extends CMapMouseEvt {

	public CMapMouseDraggedEvt() {
		super(null);
	}

	public CMapMouseDraggedEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse dragged background.
 */
public class CMapMouseDraggedBackgroundEvt extends CMapMouseDraggedEvt {

	public CMapMouseDraggedBackgroundEvt() {
		super(null);
	}

	public CMapMouseDraggedBackgroundEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse dragged resource link.
 */
public class CMapMouseDraggedResourceLinkEvt extends CMapMouseDraggedEvt {

	public CMapMouseDraggedResourceLinkEvt() {
		super(null);
	}

	public CMapMouseDraggedResourceLinkEvt(Module module) {
		super(module);
	}


}

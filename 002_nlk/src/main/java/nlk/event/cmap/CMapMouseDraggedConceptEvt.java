package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse dragged concept.
 */
public class CMapMouseDraggedConceptEvt extends CMapMouseDraggedEvt {

	public CMapMouseDraggedConceptEvt() {
		super(null);
	}

	public CMapMouseDraggedConceptEvt(Module module) {
		super(module);
	}


}

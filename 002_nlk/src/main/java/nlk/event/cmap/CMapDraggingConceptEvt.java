package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: dragging concept.
 */
public class CMapDraggingConceptEvt extends CMapDraggingEntityEvt {

	public CMapDraggingConceptEvt() {
		super(null);
	}

	public CMapDraggingConceptEvt(Module module) {
		super(module);
	}


}

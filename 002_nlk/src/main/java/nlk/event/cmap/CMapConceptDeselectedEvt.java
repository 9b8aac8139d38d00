package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: concept deselected.
 */
public class CMapConceptDeselectedEvt extends CMapEntityDeselectedEvt {

	public CMapConceptDeselectedEvt() {
		super(null);
	}

	public CMapConceptDeselectedEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: concept added.
 */
public class CMapConceptAddedEvt extends CMapEntityAddedEvt {

	public CMapConceptAddedEvt() {
		super(null);
	}

	public CMapConceptAddedEvt(Module module) {
		super(module);
	}


}

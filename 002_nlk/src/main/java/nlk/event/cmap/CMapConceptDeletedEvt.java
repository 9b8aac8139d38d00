package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: concept deleted.
 */
public class CMapConceptDeletedEvt extends CMapEntityDeletedEvt {

	public CMapConceptDeletedEvt() {
		super(null);
	}

	public CMapConceptDeletedEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: concept text modified.
 */
public class CMapConceptTextModifiedEvt extends CMapEntityTextModifiedEvt {

	public CMapConceptTextModifiedEvt() {
		super(null);
	}

	public CMapConceptTextModifiedEvt(Module module) {
		super(module);
	}


}

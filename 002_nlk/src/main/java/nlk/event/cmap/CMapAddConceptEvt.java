package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: add concept.
 */
public class CMapAddConceptEvt extends CMapAddEntityEvt {

	public CMapAddConceptEvt() {
		super(null);
	}

	public CMapAddConceptEvt(Module module) {
		super(module);
	}


}

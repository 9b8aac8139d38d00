package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: select concept.
 */
public class CMapSelectConceptEvt extends CMapSelectEntityEvt {

	public CMapSelectConceptEvt() {
		super(null);
	}

	public CMapSelectConceptEvt(Module module) {
		super(module);
	}


}

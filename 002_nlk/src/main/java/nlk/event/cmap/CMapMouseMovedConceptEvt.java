package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse moved concept.
 */
public class CMapMouseMovedConceptEvt extends CMapMouseMovedEvt {

	public CMapMouseMovedConceptEvt() {
		super(null);
	}

	public CMapMouseMovedConceptEvt(Module module) {
		super(module);
	}


}

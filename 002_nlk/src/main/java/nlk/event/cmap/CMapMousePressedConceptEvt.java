package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse pressed concept.
 */
public class CMapMousePressedConceptEvt extends CMapMousePressedEvt {

	public CMapMousePressedConceptEvt() {
		super(null);
	}

	public CMapMousePressedConceptEvt(Module module) {
		super(module);
	}


}

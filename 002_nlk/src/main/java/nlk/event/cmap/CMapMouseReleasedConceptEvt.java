package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse released concept.
 */
public class CMapMouseReleasedConceptEvt extends CMapMouseReleasedEvt {

	public CMapMouseReleasedConceptEvt() {
		super(null);
	}

	public CMapMouseReleasedConceptEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: deselect concept.
 */
public class CMapDeselectConceptEvt extends CMapDeselectEntityEvt {

	public CMapDeselectConceptEvt() {
		super(null);
	}

	public CMapDeselectConceptEvt(Module module) {
		super(module);
	}


}

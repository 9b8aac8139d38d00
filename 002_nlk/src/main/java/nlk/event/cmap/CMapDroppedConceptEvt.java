package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: dropped concept.
 */
public class CMapDroppedConceptEvt extends CMapDroppedEntityEvt {

	public CMapDroppedConceptEvt() {
		super(null);
	}

	public CMapDroppedConceptEvt(Module module) {
		super(module);
	}


}

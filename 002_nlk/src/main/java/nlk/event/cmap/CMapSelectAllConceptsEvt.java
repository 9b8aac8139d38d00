package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: select all concepts.
 */
public class CMapSelectAllConceptsEvt extends CMapSelectEntityEvt {

	public CMapSelectAllConceptsEvt() {
		super(null);
	}

	public CMapSelectAllConceptsEvt(Module module) {
		super(module);
	}


}

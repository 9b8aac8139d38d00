package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: modify concept text.
 */
public class CMapModifyConceptTextEvt extends CMapModifyEntityTextEvt {

	public CMapModifyConceptTextEvt() {
		super(null);
	}

	public CMapModifyConceptTextEvt(Module module) {
		super(module);
	}


}

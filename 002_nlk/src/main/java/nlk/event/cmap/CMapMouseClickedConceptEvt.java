package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse clicked concept.
 */
public class CMapMouseClickedConceptEvt extends CMapMouseClickedEvt {

	public CMapMouseClickedConceptEvt() {
		super(null);
	}

	public CMapMouseClickedConceptEvt(Module module) {
		super(module);
	}


}

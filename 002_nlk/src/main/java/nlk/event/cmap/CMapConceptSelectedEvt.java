package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: concept selected.
 */
public class CMapConceptSelectedEvt extends CMapEntitySelectedEvt {

	public CMapConceptSelectedEvt() {
		super(null);
	}

	public CMapConceptSelectedEvt(Module module) {
		super(module);
	}


}

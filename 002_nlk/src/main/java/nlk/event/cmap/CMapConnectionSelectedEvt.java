package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: connection selected.
 */
public class CMapConnectionSelectedEvt extends CMapEntitySelectedEvt {

	public CMapConnectionSelectedEvt() {
		super(null);
	}

	public CMapConnectionSelectedEvt(Module module) {
		super(module);
	}


}

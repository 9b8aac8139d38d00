package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: copy selected.
 */
public class CMapCopySelectedEvt extends CMapCopyEntityEvt {

	public CMapCopySelectedEvt() {
		super(null);
	}

	public CMapCopySelectedEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: connection direction modified.
 */
public class CMapConnectionDirectionModifiedEvt extends CMapDSChangedEvt {

	public CMapConnectionDirectionModifiedEvt() {
		super(null);
	}

	public CMapConnectionDirectionModifiedEvt(Module module) {
		super(module);
	}


}

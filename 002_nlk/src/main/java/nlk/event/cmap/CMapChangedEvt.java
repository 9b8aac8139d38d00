package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: changed.
 */
public class CMapChangedEvt extends CMapEvt {

	public CMapChangedEvt() {
		super(null);
	}

	public CMapChangedEvt(Module module) {
		super(module);
	}


}

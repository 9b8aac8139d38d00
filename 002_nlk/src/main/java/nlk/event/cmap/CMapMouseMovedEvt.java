package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: mouse moved.
 */
public class CMapMouseMovedEvt extends CMapMouseEvt {

	public CMapMouseMovedEvt() {
		super(null);
	}

	public CMapMouseMovedEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: mouse released.
 */
public class CMapMouseReleasedEvt extends CMapMouseEvt {

	public CMapMouseReleasedEvt() {
		super(null);
	}

	public CMapMouseReleasedEvt(Module module) {
		super(module);
	}


}

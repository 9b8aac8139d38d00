package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: mouse exited.
 */
public class CMapMouseExitedEvt extends CMapMouseEvt {

	public CMapMouseExitedEvt() {
		super(null);
	}

	public CMapMouseExitedEvt(Module module) {
		super(module);
	}


}

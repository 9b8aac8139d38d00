package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: mouse clicked.
 */
public class CMapMouseClickedEvt extends CMapMouseEvt {

	public CMapMouseClickedEvt() {
		super(null);
	}

	public CMapMouseClickedEvt(Module module) {
		super(module);
	}


}

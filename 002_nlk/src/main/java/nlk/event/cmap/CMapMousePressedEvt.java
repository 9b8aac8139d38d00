package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: mouse pressed.
 */
public class CMapMousePressedEvt extends CMapMouseEvt {

	public CMapMousePressedEvt() {
		super(null);
	}

	public CMapMousePressedEvt(Module module) {
		super(module);
	}


}

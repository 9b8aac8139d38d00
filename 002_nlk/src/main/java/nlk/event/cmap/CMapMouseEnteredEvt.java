package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: mouse entered.
 */
public class CMapMouseEnteredEvt extends CMapMouseEvt {

	public CMapMouseEnteredEvt() {
		super(null);
	}

	public CMapMouseEnteredEvt(Module module) {
		super(module);
	}


}

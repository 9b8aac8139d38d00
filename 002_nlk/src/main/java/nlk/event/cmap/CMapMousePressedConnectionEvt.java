package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse pressed connection.
 */
public class CMapMousePressedConnectionEvt extends CMapMousePressedEvt {

	public CMapMousePressedConnectionEvt() {
		super(null);
	}

	public CMapMousePressedConnectionEvt(Module module) {
		super(module);
	}


}

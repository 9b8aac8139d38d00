package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse moved connection.
 */
public class CMapMouseMovedConnectionEvt extends CMapMouseMovedEvt {

	public CMapMouseMovedConnectionEvt() {
		super(null);
	}

	public CMapMouseMovedConnectionEvt(Module module) {
		super(module);
	}


}

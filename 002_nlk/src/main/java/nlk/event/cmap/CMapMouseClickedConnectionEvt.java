package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse clicked connection.
 */
public class CMapMouseClickedConnectionEvt extends CMapMouseClickedEvt {

	public CMapMouseClickedConnectionEvt() {
		super(null);
	}

	public CMapMouseClickedConnectionEvt(Module module) {
		super(module);
	}


}

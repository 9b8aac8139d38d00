package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse released connection.
 */
public class CMapMouseReleasedConnectionEvt extends CMapMouseEvt {

	public CMapMouseReleasedConnectionEvt() {
		super(null);
	}

	public CMapMouseReleasedConnectionEvt(Module module) {
		super(module);
	}


}

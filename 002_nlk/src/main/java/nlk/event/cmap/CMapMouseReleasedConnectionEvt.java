package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse released connection.
 */
public class CMapMouseReleasedConnectionEvt extends CMapMouseReleasedEvt {

	public CMapMouseReleasedConnectionEvt() {
		super(null);
	}

	public CMapMouseReleasedConnectionEvt(Module module) {
		super(module);
	}


}

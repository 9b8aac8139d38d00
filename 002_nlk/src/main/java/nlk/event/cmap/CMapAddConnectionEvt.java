package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: add connection.
 */
public class CMapAddConnectionEvt extends CMapAddEntityEvt {

	public CMapAddConnectionEvt() {
		super(null);
	}

	public CMapAddConnectionEvt(Module module) {
		super(module);
	}

}

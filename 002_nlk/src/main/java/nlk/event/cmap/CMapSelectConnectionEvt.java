package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: select connection.
 */
public class CMapSelectConnectionEvt extends CMapSelectEntityEvt {

	public CMapSelectConnectionEvt() {
		super(null);
	}

	public CMapSelectConnectionEvt(Module module) {
		super(module);
	}


}

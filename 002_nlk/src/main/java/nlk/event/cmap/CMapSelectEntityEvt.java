package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: select entity.
 */
public class CMapSelectEntityEvt extends CMapEntityEvt {

	public CMapSelectEntityEvt() {
		super(null);
	}

	public CMapSelectEntityEvt(Module module) {
		super(module);
	}


}

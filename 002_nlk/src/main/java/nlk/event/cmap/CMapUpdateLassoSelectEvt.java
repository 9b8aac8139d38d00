package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: update lasso select.
 */
public class CMapUpdateLassoSelectEvt extends CMapLassoSelectEvt {

	public CMapUpdateLassoSelectEvt() {
		super(null);
	}

	public CMapUpdateLassoSelectEvt(Module module) {
		super(module);
	}


}

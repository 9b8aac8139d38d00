package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: stop lasso select.
 */
public class CMapStopLassoSelectEvt extends CMapLassoSelectEvt {

	public CMapStopLassoSelectEvt() {
		super(null);
	}

	public CMapStopLassoSelectEvt(Module module) {
		super(module);
	}


}

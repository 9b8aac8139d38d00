package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: start lasso select.
 */
public class CMapStartLassoSelectEvt extends CMapLassoSelectEvt {

	public CMapStartLassoSelectEvt() {
		super(null);
	}

	public CMapStartLassoSelectEvt(Module module) {
		super(module);
	}


}

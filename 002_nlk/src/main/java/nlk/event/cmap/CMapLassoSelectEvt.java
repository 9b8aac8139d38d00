package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: lasso select.
 */
public class CMapLassoSelectEvt extends CMapEvt {

	public CMapLassoSelectEvt() {
		super(null);
	}

	public CMapLassoSelectEvt(Module module) {
		super(module);
	}

	public int _x;
	public int _y;
}

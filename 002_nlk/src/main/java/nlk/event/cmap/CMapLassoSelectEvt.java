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

	/** The x coordinate. */
	public int _x;
	/** The y coordinate. */
	public int _y;
}

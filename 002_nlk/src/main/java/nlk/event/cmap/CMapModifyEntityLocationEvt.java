package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: modify entity location.
 */
public class CMapModifyEntityLocationEvt extends CMapEntityEvt {

	public CMapModifyEntityLocationEvt() {
		super(null);
	}

	public CMapModifyEntityLocationEvt(Module module) {
		super(module);
	}

	/** The x coordinate. */
	public int _x;
	/** The y coordinate. */
	public int _y;
}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: entity location modified.
 */
public class CMapEntityLocationModifiedEvt extends CMapEntityModifiedEvt {

	public CMapEntityLocationModifiedEvt() {
		super(null);
	}

	public CMapEntityLocationModifiedEvt(Module module) {
		super(module);
	}

	/** The x coordinate. */
	public int _x;
	/** The y coordinate. */
	public int _y;
}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: drag select.
 */
public class CMapDragSelectEvt extends CMapEvt {

	public CMapDragSelectEvt() {
		super(null);
	}

	public CMapDragSelectEvt(Module module) {
		super(module);
	}

	/** The x coordinate. */
	public int _x;
	/** The y coordinate. */
	public int _y;
}

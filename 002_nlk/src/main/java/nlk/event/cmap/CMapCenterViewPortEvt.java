package nlk.event.cmap;

import core.base.Module;
import nlk.util.CMapComponent;

/**
  This event is posted to ask for: center view port.
 */
public class CMapCenterViewPortEvt extends CMapEvt {

	public CMapCenterViewPortEvt() {
		super(null);
	}

	public CMapCenterViewPortEvt(Module module) {
		super(module);
	}

	public CMapCenterViewPortEvt(Module module, CMapComponent cmapComp, int x, int y) {
		super(module);
		_cmapComp = cmapComp;
		_x = x;
		_y = y;
	}

	/** The x coordinate. */
	public int _x;
	/** The y coordinate. */
	public int _y;
}

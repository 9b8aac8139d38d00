package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: add connection ctrl pt.
 */
public class CMapAddConnectionCtrlPtEvt extends CMapEvt {

	public CMapAddConnectionCtrlPtEvt() {
		super(null);
	}

	public CMapAddConnectionCtrlPtEvt(Module module) {
		super(module);
	}

	/** The index of the control point. */
	public int _ctrlPt;
	/** The entity concerned. */
	public GraphicalEntity _ge;
	/** The x coordinate. */
	public int _x;
	/** The y coordinate. */
	public int _y;
}

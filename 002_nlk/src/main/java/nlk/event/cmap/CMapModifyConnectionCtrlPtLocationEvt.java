package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: modify connection ctrl pt location.
 */
public class CMapModifyConnectionCtrlPtLocationEvt extends CMapEvt {

	public CMapModifyConnectionCtrlPtLocationEvt() {
		super(null);
	}

	public CMapModifyConnectionCtrlPtLocationEvt(Module module) {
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

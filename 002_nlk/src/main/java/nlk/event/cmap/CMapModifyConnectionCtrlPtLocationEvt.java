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

	public int _ctrlPt;
	public GraphicalEntity _ge;
	public int _x;
	public int _y;
}

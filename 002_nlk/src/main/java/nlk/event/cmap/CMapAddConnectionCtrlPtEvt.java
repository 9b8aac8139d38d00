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

	public int _ctrlPt;
	public GraphicalEntity _ge;
	public int _x;
	public int _y;
}

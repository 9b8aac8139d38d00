package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: modify entity ctrl pt.
 */
public class CMapModifyEntityCtrlPtEvt extends CMapEvt {

	public CMapModifyEntityCtrlPtEvt() {
		super(null);
	}

	public CMapModifyEntityCtrlPtEvt(Module module) {
		super(module);
	}

	public int _ctrlPt;
	public GraphicalEntity _ge;
	public int _x;
	public int _y;
}

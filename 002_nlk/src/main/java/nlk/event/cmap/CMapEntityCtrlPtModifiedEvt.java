package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;
import nlk.exception.InvalidEditModeXcp;

/**
  This event is posted when a map or resource change is done: entity ctrl pt modified.
 */
public class CMapEntityCtrlPtModifiedEvt extends CMapEvt {

	public CMapEntityCtrlPtModifiedEvt() {
		super(null);
	}

	public CMapEntityCtrlPtModifiedEvt(Module module) {
		super(module);
	}

	public int _ctrlPt;
	public GraphicalEntity _ge;
	public int _x;
	public InvalidEditModeXcp _xcp;
	public int _y;
}

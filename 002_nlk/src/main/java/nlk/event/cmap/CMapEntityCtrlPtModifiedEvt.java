package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: entity ctrl pt modified.
 */
public class CMapEntityCtrlPtModifiedEvt extends CMapDSChangedEvt {

	public CMapEntityCtrlPtModifiedEvt() {
		super(null);
	}

	public CMapEntityCtrlPtModifiedEvt(Module module) {
		super(module);
	}

	/** The index of the control point. */
	public int _ctrlPt;
	/** The x coordinate. */
	public int _x;
	/** The y coordinate. */
	public int _y;
}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse moved connection ctrl pt.
 */
public class CMapMouseMovedConnectionCtrlPtEvt extends CMapMouseMovedEvt {

	public CMapMouseMovedConnectionCtrlPtEvt() {
		super(null);
	}

	public CMapMouseMovedConnectionCtrlPtEvt(Module module) {
		super(module);
	}

	/** The index of the control point. */
	public int _ctrlPt;
}

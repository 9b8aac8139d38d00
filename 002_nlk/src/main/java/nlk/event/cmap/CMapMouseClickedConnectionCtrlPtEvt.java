package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse clicked connection ctrl pt.
 */
public class CMapMouseClickedConnectionCtrlPtEvt extends CMapMouseClickedEvt {

	public CMapMouseClickedConnectionCtrlPtEvt() {
		super(null);
	}

	public CMapMouseClickedConnectionCtrlPtEvt(Module module) {
		super(module);
	}

	/** The index of the control point. */
	public int _ctrlPt;
}

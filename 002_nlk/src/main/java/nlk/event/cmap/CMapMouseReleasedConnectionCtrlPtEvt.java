package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse released connection ctrl pt.
 */
public class CMapMouseReleasedConnectionCtrlPtEvt extends CMapMouseReleasedEvt {

	public CMapMouseReleasedConnectionCtrlPtEvt() {
		super(null);
	}

	public CMapMouseReleasedConnectionCtrlPtEvt(Module module) {
		super(module);
	}

	/** The index of the control point. */
	public int _ctrlPt;
}

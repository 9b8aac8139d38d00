package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse pressed connection ctrl pt.
 */
public class CMapMousePressedConnectionCtrlPtEvt extends CMapMousePressedEvt {

	public CMapMousePressedConnectionCtrlPtEvt() {
		super(null);
	}

	public CMapMousePressedConnectionCtrlPtEvt(Module module) {
		super(module);
	}

	/** The index of the control point. */
	public int _ctrlPt;
}

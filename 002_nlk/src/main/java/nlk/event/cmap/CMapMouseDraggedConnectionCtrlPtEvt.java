package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse dragged connection ctrl pt.
 */
public class CMapMouseDraggedConnectionCtrlPtEvt extends CMapMouseDraggedEvt {

	public CMapMouseDraggedConnectionCtrlPtEvt() {
		super(null);
	}

	public CMapMouseDraggedConnectionCtrlPtEvt(Module module) {
		super(module);
	}

	/** The index of the control point. */
	public int _ctrlPt;
}

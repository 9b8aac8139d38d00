package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: remove connection ctrl pt.
 */
public class CMapRemoveConnectionCtrlPtEvt extends CMapEvt {

	public CMapRemoveConnectionCtrlPtEvt() {
		super(null);
	}

	public CMapRemoveConnectionCtrlPtEvt(Module module) {
		super(module);
	}

	/** The index of the control point. */
	public int _ctrlPt;
	/** The entity concerned. */
	public GraphicalEntity _ge;
}

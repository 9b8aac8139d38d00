package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: remove connection ctrl pt.
 */
public class CMapRemoveConnectionCtrlPtEvt extends CMapRemoveEntityCtrlPtEvt {

	public CMapRemoveConnectionCtrlPtEvt() {
		super(null);
	}

	public CMapRemoveConnectionCtrlPtEvt(Module module) {
		super(module);
	}

}

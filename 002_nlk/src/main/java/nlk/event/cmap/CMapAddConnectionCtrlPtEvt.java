package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: add connection ctrl pt.
 */
public class CMapAddConnectionCtrlPtEvt extends CMapAddEntityCtrlPtEvt {

	public CMapAddConnectionCtrlPtEvt() {
		super(null);
	}

	public CMapAddConnectionCtrlPtEvt(Module module) {
		super(module);
	}

}

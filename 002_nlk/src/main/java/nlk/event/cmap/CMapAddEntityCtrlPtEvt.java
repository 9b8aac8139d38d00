package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: add entity ctrl pt.
 */
public class CMapAddEntityCtrlPtEvt extends CMapModifyEntityCtrlPtEvt {

	public CMapAddEntityCtrlPtEvt() {
		super(null);
	}

	public CMapAddEntityCtrlPtEvt(Module module) {
		super(module);
	}


}

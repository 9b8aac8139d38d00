package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: modify connection ctrl pt location.
 */
public class CMapModifyConnectionCtrlPtLocationEvt extends CMapModifyEntityCtrlPtLocationEvt {

	public CMapModifyConnectionCtrlPtLocationEvt() {
		super(null);
	}

	public CMapModifyConnectionCtrlPtLocationEvt(Module module) {
		super(module);
	}

}

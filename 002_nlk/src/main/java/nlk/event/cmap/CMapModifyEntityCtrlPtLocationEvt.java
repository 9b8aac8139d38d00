package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: modify entity ctrl pt location.
 */
public class CMapModifyEntityCtrlPtLocationEvt extends CMapModifyEntityCtrlPtEvt {

	public CMapModifyEntityCtrlPtLocationEvt() {
		super(null);
	}

	public CMapModifyEntityCtrlPtLocationEvt(Module module) {
		super(module);
	}


}

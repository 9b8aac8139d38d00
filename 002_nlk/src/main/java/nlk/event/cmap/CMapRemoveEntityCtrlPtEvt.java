package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: remove entity ctrl pt.
 */
public class CMapRemoveEntityCtrlPtEvt extends CMapModifyEntityCtrlPtEvt {

	public CMapRemoveEntityCtrlPtEvt() {
		super(null);
	}

	public CMapRemoveEntityCtrlPtEvt(Module module) {
		super(module);
	}


}

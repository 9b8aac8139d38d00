package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: connection ctrl pt location modified.
 */
public class CMapConnectionCtrlPtLocationModifiedEvt extends CMapEntityCtrlPtModifiedEvt {

	public CMapConnectionCtrlPtLocationModifiedEvt() {
		super(null);
	}

	public CMapConnectionCtrlPtLocationModifiedEvt(Module module) {
		super(module);
	}


}

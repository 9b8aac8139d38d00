package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: entity ctrl pt location modified.
 */
public class CMapEntityCtrlPtLocationModifiedEvt extends CMapEntityCtrlPtModifiedEvt {

	public CMapEntityCtrlPtLocationModifiedEvt() {
		super(null);
	}

	public CMapEntityCtrlPtLocationModifiedEvt(Module module) {
		super(module);
	}


}

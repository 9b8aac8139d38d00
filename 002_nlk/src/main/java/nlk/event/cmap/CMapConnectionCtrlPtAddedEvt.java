package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: connection ctrl pt added.
 */
public class CMapConnectionCtrlPtAddedEvt extends CMapEntityCtrlPtModifiedEvt {

	public CMapConnectionCtrlPtAddedEvt() {
		super(null);
	}

	public CMapConnectionCtrlPtAddedEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: connection ctrl pt removed.
 */
public class CMapConnectionCtrlPtRemovedEvt extends CMapEntityCtrlPtModifiedEvt {

	public CMapConnectionCtrlPtRemovedEvt() {
		super(null);
	}

	public CMapConnectionCtrlPtRemovedEvt(Module module) {
		super(module);
	}


}

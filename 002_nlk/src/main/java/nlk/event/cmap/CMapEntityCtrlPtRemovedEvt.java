package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: entity ctrl pt removed.
 */
public class CMapEntityCtrlPtRemovedEvt extends CMapEntityCtrlPtModifiedEvt {

	public CMapEntityCtrlPtRemovedEvt() {
		super(null);
	}

	public CMapEntityCtrlPtRemovedEvt(Module module) {
		super(module);
	}


}

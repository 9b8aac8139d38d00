package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: entity ctrl pt added.
 */
public class CMapEntityCtrlPtAddedEvt extends CMapEntityCtrlPtModifiedEvt {

	public CMapEntityCtrlPtAddedEvt() {
		super(null);
	}

	public CMapEntityCtrlPtAddedEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: show entity.
 */
public class CMapShowEntityEvt extends CMapModifyEntityVisibilityEvt {

	public CMapShowEntityEvt() {
		super(null);
	}

	public CMapShowEntityEvt(Module module) {
		super(module);
	}


}

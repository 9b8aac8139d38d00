package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: hide entity.
 */
public class CMapHideEntityEvt extends CMapModifyEntityVisibilityEvt {

	public CMapHideEntityEvt() {
		super(null);
	}

	public CMapHideEntityEvt(Module module) {
		super(module);
	}


}

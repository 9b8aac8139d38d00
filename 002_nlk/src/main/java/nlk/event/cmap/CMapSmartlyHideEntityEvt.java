package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: smartly hide entity.
 */
public class CMapSmartlyHideEntityEvt extends CMapModifyEntityVisibilityEvt {

	public CMapSmartlyHideEntityEvt() {
		super(null);
	}

	public CMapSmartlyHideEntityEvt(Module module) {
		super(module);
	}


}

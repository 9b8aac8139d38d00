package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: smartly show entity.
 */
public class CMapSmartlyShowEntityEvt extends CMapModifyEntityVisibilityEvt {

	public CMapSmartlyShowEntityEvt() {
		super(null);
	}

	public CMapSmartlyShowEntityEvt(Module module) {
		super(module);
	}


}

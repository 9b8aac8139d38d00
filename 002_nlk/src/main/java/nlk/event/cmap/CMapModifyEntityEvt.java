package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: modify entity.
 */
public class CMapModifyEntityEvt extends CMapEvt {

	public CMapModifyEntityEvt() {
		super(null);
	}

	public CMapModifyEntityEvt(Module module) {
		super(module);
	}


}

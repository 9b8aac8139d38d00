package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: modify entity relative location.
 */
public class CMapModifyEntityRelativeLocationEvt extends CMapModifyEntityLocationEvt {

	public CMapModifyEntityRelativeLocationEvt() {
		super(null);
	}

	public CMapModifyEntityRelativeLocationEvt(Module module) {
		super(module);
	}


}

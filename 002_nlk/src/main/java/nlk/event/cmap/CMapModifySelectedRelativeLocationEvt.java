package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: modify selected relative location.
 */
public class CMapModifySelectedRelativeLocationEvt extends CMapModifyEntityLocationEvt {

	public CMapModifySelectedRelativeLocationEvt() {
		super(null);
	}

	public CMapModifySelectedRelativeLocationEvt(Module module) {
		super(module);
	}


}

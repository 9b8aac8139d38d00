package nlk.event.cmap;

import core.base.Module;

/**
  Posted when an entity (_ge) of a map was modified.
 */
public class CMapEntityModifiedEvt extends CMapDSChangedEvt {

	public CMapEntityModifiedEvt() {
		super(null);
	}

	public CMapEntityModifiedEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: save map as.
 */
public class CMapSaveMapAsEvt extends CMapSaveMapEvt {

	public CMapSaveMapAsEvt() {
		super(null);
	}

	public CMapSaveMapAsEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: save map.
 */
public class CMapSaveMapEvt extends CMapEvt {

	public CMapSaveMapEvt() {
		super(null);
	}

	public CMapSaveMapEvt(Module module) {
		super(module);
	}

	public boolean _bBackground;
}

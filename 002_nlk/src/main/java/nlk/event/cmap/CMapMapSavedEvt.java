package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: map saved.
 */
public class CMapMapSavedEvt extends CMapEvt {

	public CMapMapSavedEvt() {
		super(null);
	}

	public CMapMapSavedEvt(Module module) {
		super(module);
	}

	public Exception _xcp;
}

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

	/** The exception that kept the change from being done, or null. */
	public Exception _xcp;
}

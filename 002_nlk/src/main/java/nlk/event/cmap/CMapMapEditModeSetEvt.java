package nlk.event.cmap;

import core.base.Module;
import nlk.exception.InvalidEditModeXcp;

/**
  This event is posted when a map or resource change is done: map edit mode set.
 */
public class CMapMapEditModeSetEvt extends CMapEvt {

	public CMapMapEditModeSetEvt() {
		super(null);
	}

	public CMapMapEditModeSetEvt(Module module) {
		super(module);
	}

	/** The exception that kept the change from being done, or null. */
	public InvalidEditModeXcp _xcp;
}

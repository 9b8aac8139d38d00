package nlk.event.cmap;

import core.base.Module;
import nlk.exception.InvalidEditModeXcp;

/**
  This event is posted when a map or resource change is done: entity deselected.
 */
public class CMapEntityDeselectedEvt extends CMapEntitySelectionEvt {

	public CMapEntityDeselectedEvt() {
		super(null);
	}

	public CMapEntityDeselectedEvt(Module module) {
		super(module);
	}

	/** The exception that kept the change from being done, or null. */
	public InvalidEditModeXcp _xcp;
}

package nlk.event.cmap;

import core.base.Module;
import nlk.exception.InvalidEditModeXcp;

/**
  This event is posted when a map or resource change is done: entity selected.
 */
public class CMapEntitySelectedEvt extends CMapEntitySelectionEvt {

	public CMapEntitySelectedEvt() {
		super(null);
	}

	public CMapEntitySelectedEvt(Module module) {
		super(module);
	}

	/** The exception that kept the change from being done, or null. */
	public InvalidEditModeXcp _xcp;
}

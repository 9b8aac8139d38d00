package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;
import nlk.exception.InvalidEditModeXcp;

/**
  This event is posted when a map or resource change is done: entity visibility modified.
 */
public class CMapEntityVisibilityModifiedEvt extends CMapEvt {

	public CMapEntityVisibilityModifiedEvt() {
		super(null);
	}

	public CMapEntityVisibilityModifiedEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
	public boolean _visible;
	/** The exception that kept the change from being done, or null. */
	public InvalidEditModeXcp _xcp;
}

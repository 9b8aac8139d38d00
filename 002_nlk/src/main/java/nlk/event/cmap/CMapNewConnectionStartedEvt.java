package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;
import nlk.exception.InvalidEditModeXcp;

/**
  This event is posted when a map or resource change is done: new connection started.
 */
public class CMapNewConnectionStartedEvt extends CMapEvt {

	public CMapNewConnectionStartedEvt() {
		super(null);
	}

	public CMapNewConnectionStartedEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
	/** The exception that kept the change from being done, or null. */
	public InvalidEditModeXcp _xcp;
}

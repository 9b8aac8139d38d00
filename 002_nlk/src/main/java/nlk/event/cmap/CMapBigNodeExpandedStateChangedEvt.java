package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.base.GraphicalEntity;
import nlk.exception.InvalidEditModeXcp;

/**
  This event is posted when a map or resource change is done: big node expanded state changed.
 */
public class CMapBigNodeExpandedStateChangedEvt extends CMapEvt {

	public CMapBigNodeExpandedStateChangedEvt() {
		super(null);
	}

	public CMapBigNodeExpandedStateChangedEvt(Module module) {
		super(module);
	}

	public boolean _bRequiresPerms;
	public GraphicalEntity _ge;
	public Vector _undoEvents;
	public InvalidEditModeXcp _xcp;
}

package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.base.GraphicalEntity;

/**
  This event is posted when a map or resource change is done: connection direction modified.
 */
public class CMapConnectionDirectionModifiedEvt extends CMapEvt {

	public CMapConnectionDirectionModifiedEvt() {
		super(null);
	}

	public CMapConnectionDirectionModifiedEvt(Module module) {
		super(module);
	}

	public GraphicalEntity _ge;
	public Vector _undoEvents;
	public Exception _xcp;
}

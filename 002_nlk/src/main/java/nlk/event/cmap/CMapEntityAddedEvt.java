package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.base.GraphicalEntity;

/**
  This event is posted when a map or resource change is done: entity added.
 */
public class CMapEntityAddedEvt extends CMapEvt {

	public CMapEntityAddedEvt() {
		super(null);
	}

	public CMapEntityAddedEvt(Module module) {
		super(module);
	}

	public boolean _bTransient;
	public GraphicalEntity _ge;
	public Vector _undoEvents;
	public Exception _xcp;
}

package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.base.GraphicalEntity;

/**
  Base of the events posted when the data of a map was changed. _undoEvents holds the
  requests that undo the change, _xcp the exception that kept the change from being done.
 */
public class CMapDSChangedEvt extends CMapChangedEvt {

	public CMapDSChangedEvt() {
		super(null);
	}

	public CMapDSChangedEvt(Module module) {
		super(module);
	}

	/** If true (the default), the change modifies the map, which then needs saving; false for changes of its view only. */
	public boolean _bRequiresPerms = true;
	/** If true, the change is not kept in the map. */
	public boolean _bTransient;
	/** The entity concerned. */
	public GraphicalEntity _ge;
	/** The requests that undo this change. */
	public Vector _undoEvents = new Vector();
	/** The exception that kept the change from being done, or null. */
	public Exception _xcp;
}

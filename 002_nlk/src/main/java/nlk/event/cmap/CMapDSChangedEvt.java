package nlk.event.cmap;

import core.base.Module;
import edu.cyverix.exception.GenericXcp;
import java.util.Vector;
import nlk.base.GraphicalEntity;

/**
  Base of the events posted when the data of a map was changed. _undoEvents holds the
  requests that undo the change, _xcp the exception that kept the change from being done.
 */
public class CMapDSChangedEvt extends CMapEvt {

	public CMapDSChangedEvt() {
		super(null);
	}

	public CMapDSChangedEvt(Module module) {
		super(module);
	}

	public boolean _bRequiresPerms;
	public boolean _bTransient;
	public GraphicalEntity _ge;
	public Vector _undoEvents;
	public GenericXcp _xcp;
}

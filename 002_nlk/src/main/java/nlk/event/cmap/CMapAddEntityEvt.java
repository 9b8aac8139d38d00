package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: add entity.
 */
public class CMapAddEntityEvt extends CMapEntityEvt {

	public CMapAddEntityEvt() {
		super(null);
	}

	public CMapAddEntityEvt(Module module) {
		super(module);
	}

	/** If true, the change is not kept in the map. */
	public boolean _bTransient;
	public GraphicalEntity _geAddTo;
}

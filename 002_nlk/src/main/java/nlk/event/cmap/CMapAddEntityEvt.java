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

	public boolean _bTransient;
	public GraphicalEntity _geAddTo;
}

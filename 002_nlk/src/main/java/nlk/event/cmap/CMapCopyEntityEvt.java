package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: copy entity.
 */
public class CMapCopyEntityEvt extends CMapEvt {

	public CMapCopyEntityEvt() {
		super(null);
	}

	public CMapCopyEntityEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
}

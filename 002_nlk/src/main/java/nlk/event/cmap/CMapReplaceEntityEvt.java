package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: replace entity.
 */
public class CMapReplaceEntityEvt extends CMapEvt {

	public CMapReplaceEntityEvt() {
		super(null);
	}

	public CMapReplaceEntityEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
	public GraphicalEntity _geNew;
}

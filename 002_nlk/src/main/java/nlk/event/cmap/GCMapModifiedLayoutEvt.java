package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: G modified layout.
 */
public class GCMapModifiedLayoutEvt extends CMapEvt {

	public GCMapModifiedLayoutEvt() {
		super(null);
	}

	public GCMapModifiedLayoutEvt(Module module) {
		super(module);
	}

	public GraphicalEntity _gcmap;
	public CMapModifyLayoutEvt _modifyLayoutRequestingEvt;
}

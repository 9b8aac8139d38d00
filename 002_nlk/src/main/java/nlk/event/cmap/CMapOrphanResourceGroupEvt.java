package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: orphan resource group.
 */
public class CMapOrphanResourceGroupEvt extends CMapEvt {

	public CMapOrphanResourceGroupEvt() {
		super(null);
	}

	public CMapOrphanResourceGroupEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
}

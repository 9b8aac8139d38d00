package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalResourceGroup;

/**
  This event is posted to ask for: add resource group.
 */
public class CMapAddResourceGroupEvt extends CMapEvt {

	public CMapAddResourceGroupEvt() {
		super(null);
	}

	public CMapAddResourceGroupEvt(Module module) {
		super(module);
	}

	/** If true, the change is not kept in the map. */
	public boolean _bTransient;
	/** The entity concerned. */
	public GraphicalResourceGroup _ge;
}

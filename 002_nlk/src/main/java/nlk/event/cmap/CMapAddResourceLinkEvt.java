package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalResourceLink;

/**
  This event is posted to ask for: add resource link.
 */
public class CMapAddResourceLinkEvt extends CMapEvt {

	public CMapAddResourceLinkEvt() {
		super(null);
	}

	public CMapAddResourceLinkEvt(Module module) {
		super(module);
	}

	/** If true, the change is not kept in the map. */
	public boolean _bTransient;
	/** The entity concerned. */
	public GraphicalResourceLink _ge;
	public GraphicalEntity _geAddTo;
}

package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;

/**
  This event is posted to ask for: remove node from big node.
 */
public class CMapRemoveNodeFromBigNodeEvt extends CMapEvt {

	public CMapRemoveNodeFromBigNodeEvt() {
		super(null);
	}

	public CMapRemoveNodeFromBigNodeEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
	public GraphicalNode _geBigNode;
}

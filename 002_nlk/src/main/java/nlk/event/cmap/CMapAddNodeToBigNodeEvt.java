package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;

/**
  This event is posted to ask for: add node to big node.
 */
public class CMapAddNodeToBigNodeEvt extends CMapEvt {

	public CMapAddNodeToBigNodeEvt() {
		super(null);
	}

	public CMapAddNodeToBigNodeEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
	public GraphicalNode _geBigNode;
}

package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: remove vector of nodes from big node.
 */
public class CMapRemoveVectorOfNodesFromBigNodeEvt extends CMapRemoveNodeFromBigNodeEvt {

	public CMapRemoveVectorOfNodesFromBigNodeEvt() {
		super(null);
	}

	public CMapRemoveVectorOfNodesFromBigNodeEvt(Module module) {
		super(module);
	}

	public Vector _vNodes;
}

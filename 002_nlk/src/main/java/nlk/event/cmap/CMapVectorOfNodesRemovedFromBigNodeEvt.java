package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: vector of nodes removed from big node.
 */
public class CMapVectorOfNodesRemovedFromBigNodeEvt extends CMapBigNodeChildrenModifiedEvt {

	public CMapVectorOfNodesRemovedFromBigNodeEvt() {
		super(null);
	}

	public CMapVectorOfNodesRemovedFromBigNodeEvt(Module module) {
		super(module);
	}

	public Vector _vNodes;
}

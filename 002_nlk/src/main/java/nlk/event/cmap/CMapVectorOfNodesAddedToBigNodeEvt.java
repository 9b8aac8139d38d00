package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: vector of nodes added to big node.
 */
public class CMapVectorOfNodesAddedToBigNodeEvt extends CMapBigNodeChildrenModifiedEvt {

	public CMapVectorOfNodesAddedToBigNodeEvt() {
		super(null);
	}

	public CMapVectorOfNodesAddedToBigNodeEvt(Module module) {
		super(module);
	}

	public Vector _vNodes;
}

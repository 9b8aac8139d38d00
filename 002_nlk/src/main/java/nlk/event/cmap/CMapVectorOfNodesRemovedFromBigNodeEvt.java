package nlk.event.cmap;

import core.base.Module;
import edu.cyverix.exception.GenericXcp;
import java.util.Vector;
import nlk.base.GraphicalEntity;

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

	public GraphicalEntity _ge;
	public Vector _undoEvents;
	public Vector _vNodes;
	public GenericXcp _xcp;
}

package nlk.event.cmap;

import core.base.Module;
import edu.cyverix.exception.GenericXcp;
import java.util.Vector;
import nlk.base.GraphicalEntity;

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

	public GraphicalEntity _ge;
	public Vector _undoEvents;
	public Vector _vNodes;
	public GenericXcp _xcp;
}

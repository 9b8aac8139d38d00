package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: add vector of nodes to big node.
 */
public class CMapAddVectorOfNodesToBigNodeEvt extends CMapAddNodeToBigNodeEvt {

	public CMapAddVectorOfNodesToBigNodeEvt() {
		super(null);
	}

	public CMapAddVectorOfNodesToBigNodeEvt(Module module) {
		super(module);
	}

	public Vector _vNodes;
}

package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: merge nodes.
 */
public class CMapMergeNodesEvt extends CMapEvt {

	public CMapMergeNodesEvt() {
		super(null);
	}

	public CMapMergeNodesEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
	public Vector _vNodesToMerge;
}

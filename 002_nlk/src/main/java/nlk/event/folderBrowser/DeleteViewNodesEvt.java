package nlk.event.folderBrowser;

import core.base.CoreWnd;
import core.event.WndEvt;

import java.util.Vector;

/**
  This event is posted by a Views window to delete the resources behind the given nodes.
 */
public class DeleteViewNodesEvt extends WndEvt {

	public DeleteViewNodesEvt() {
		super(null);
	}

	public DeleteViewNodesEvt(CoreWnd coreWnd, Vector nodeIds) {
		super(coreWnd);
		_nodeIds = nodeIds;
	}

	/** The ids of the nodes to delete. */
	public Vector _nodeIds;
}

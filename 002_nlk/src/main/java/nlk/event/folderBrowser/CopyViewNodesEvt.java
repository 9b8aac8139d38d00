package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.base.ObjectId;

/**
  This event is posted to ask for: copy view nodes.
 */
public class CopyViewNodesEvt extends ModuleEvt {

	public CopyViewNodesEvt() {
		super(null);
	}

	public CopyViewNodesEvt(Module module) {
		super(module);
	}

	public CopyViewNodesEvt(Module module, Vector nodeIds, ObjectId parentId, boolean isMove) {
		super(module);
		_nodeIds = nodeIds;
		_parentId = parentId;
		_isMove = isMove;
	}

	public boolean _isMove;
	/** The ids of the nodes concerned. */
	public Vector _nodeIds;
	public ObjectId _parentId;
}

package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalNode;

/**
  This event is posted when a map or resource change is done: big node children modified.
 */
public class CMapBigNodeChildrenModifiedEvt extends CMapDSChangedEvt {

	public CMapBigNodeChildrenModifiedEvt() {
		super(null);
	}

	public CMapBigNodeChildrenModifiedEvt(Module module) {
		super(module);
	}

	public GraphicalNode _geBigNode;
}

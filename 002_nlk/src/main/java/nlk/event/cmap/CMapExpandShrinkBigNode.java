package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: expand shrink big node.
 */
public class CMapExpandShrinkBigNode extends CMapEvt {

	public CMapExpandShrinkBigNode() {
		super(null);
	}

	public CMapExpandShrinkBigNode(Module module) {
		super(module);
	}

	public boolean _bExpand;
	public boolean _bRepaintRequested;
	/** The entity concerned. */
	public GraphicalEntity _ge;
}

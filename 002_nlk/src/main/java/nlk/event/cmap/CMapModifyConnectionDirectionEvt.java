package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: modify connection direction.
 */
public class CMapModifyConnectionDirectionEvt extends CMapEvt {

	public CMapModifyConnectionDirectionEvt() {
		super(null);
	}

	public CMapModifyConnectionDirectionEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
}

package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: entity selection.
 */
public class CMapEntitySelectionEvt extends CMapEvt {

	public CMapEntitySelectionEvt() {
		super(null);
	}

	public CMapEntitySelectionEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
}

package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  Base of the requests about one entity (_ge) of a map.
 */
public class CMapEntityEvt extends CMapEvt {

	public CMapEntityEvt() {
		super(null);
	}

	public CMapEntityEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
}

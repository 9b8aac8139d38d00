package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: repaint entity.
 */
public class CMapRepaintEntityEvt extends CMapEvt {

	public CMapRepaintEntityEvt() {
		super(null);
	}

	public CMapRepaintEntityEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
}

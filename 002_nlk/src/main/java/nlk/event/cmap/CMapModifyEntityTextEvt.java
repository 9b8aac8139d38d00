package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: modify entity text.
 */
public class CMapModifyEntityTextEvt extends CMapEvt {

	public CMapModifyEntityTextEvt() {
		super(null);
	}

	public CMapModifyEntityTextEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
	/** The text. */
	public String _text;
}

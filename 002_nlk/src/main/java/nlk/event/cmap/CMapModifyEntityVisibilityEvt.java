package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: modify entity visibility.
 */
public class CMapModifyEntityVisibilityEvt extends CMapEvt {

	public CMapModifyEntityVisibilityEvt() {
		super(null);
	}

	public CMapModifyEntityVisibilityEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
	public boolean _visible;
}

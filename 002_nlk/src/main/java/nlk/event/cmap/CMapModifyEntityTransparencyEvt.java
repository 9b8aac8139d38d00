package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: modify entity transparency.
 */
public class CMapModifyEntityTransparencyEvt extends CMapEvt {

	public CMapModifyEntityTransparencyEvt() {
		super(null);
	}

	public CMapModifyEntityTransparencyEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
	public float _transparency;
}

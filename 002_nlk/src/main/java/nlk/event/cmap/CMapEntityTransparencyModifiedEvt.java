package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;
import nlk.exception.InvalidEditModeXcp;

/**
  This event is posted when a map or resource change is done: entity transparency modified.
 */
public class CMapEntityTransparencyModifiedEvt extends CMapEvt {

	public CMapEntityTransparencyModifiedEvt() {
		super(null);
	}

	public CMapEntityTransparencyModifiedEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
	public float _transparency;
	/** The exception that kept the change from being done, or null. */
	public InvalidEditModeXcp _xcp;
}

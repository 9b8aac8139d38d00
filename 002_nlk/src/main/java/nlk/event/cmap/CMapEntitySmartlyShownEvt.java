package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted when a map or resource change is done: entity smartly shown.
 */
public class CMapEntitySmartlyShownEvt extends CMapEntityVisibilityModifiedEvt {

	public CMapEntitySmartlyShownEvt() {
		super(null);
	}

	public CMapEntitySmartlyShownEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

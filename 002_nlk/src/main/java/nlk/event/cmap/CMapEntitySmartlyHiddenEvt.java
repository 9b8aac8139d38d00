package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: entity smartly hidden.
 */
public class CMapEntitySmartlyHiddenEvt extends CMapEntityVisibilityModifiedEvt {

	public CMapEntitySmartlyHiddenEvt() {
		super(null);
	}

	public CMapEntitySmartlyHiddenEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

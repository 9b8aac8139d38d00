package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: vector of entities smartly hidden.
 */
public class CMapVectorOfEntitiesSmartlyHiddenEvt extends CMapEntityVisibilityModifiedEvt {

	public CMapVectorOfEntitiesSmartlyHiddenEvt() {
		super(null);
	}

	public CMapVectorOfEntitiesSmartlyHiddenEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

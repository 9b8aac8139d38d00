package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted when a map or resource change is done: vector of entities smartly shown.
 */
public class CMapVectorOfEntitiesSmartlyShownEvt extends CMapEntityVisibilityModifiedEvt {

	public CMapVectorOfEntitiesSmartlyShownEvt() {
		super(null);
	}

	public CMapVectorOfEntitiesSmartlyShownEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

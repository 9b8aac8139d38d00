package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted when a map or resource change is done: vector of entities shown.
 */
public class CMapVectorOfEntitiesShownEvt extends CMapEntityVisibilityModifiedEvt {

	public CMapVectorOfEntitiesShownEvt() {
		super(null);
	}

	public CMapVectorOfEntitiesShownEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

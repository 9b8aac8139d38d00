package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: vector of entities hidden.
 */
public class CMapVectorOfEntitiesHiddenEvt extends CMapEntityVisibilityModifiedEvt {

	public CMapVectorOfEntitiesHiddenEvt() {
		super(null);
	}

	public CMapVectorOfEntitiesHiddenEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

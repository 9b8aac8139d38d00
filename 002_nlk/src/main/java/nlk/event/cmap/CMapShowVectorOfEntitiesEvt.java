package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: show vector of entities.
 */
public class CMapShowVectorOfEntitiesEvt extends CMapModifyEntityVisibilityEvt {

	public CMapShowVectorOfEntitiesEvt() {
		super(null);
	}

	public CMapShowVectorOfEntitiesEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: delete vector of entities.
 */
public class CMapDeleteVectorOfEntitiesEvt extends CMapDeleteEntityEvt {

	public CMapDeleteVectorOfEntitiesEvt() {
		super(null);
	}

	public CMapDeleteVectorOfEntitiesEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

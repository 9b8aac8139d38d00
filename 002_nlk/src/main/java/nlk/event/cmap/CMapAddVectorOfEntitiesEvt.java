package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: add vector of entities.
 */
public class CMapAddVectorOfEntitiesEvt extends CMapAddEntityEvt {

	public CMapAddVectorOfEntitiesEvt() {
		super(null);
	}

	public CMapAddVectorOfEntitiesEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

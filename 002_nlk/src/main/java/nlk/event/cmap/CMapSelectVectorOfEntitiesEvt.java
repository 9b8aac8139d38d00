package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: select vector of entities.
 */
public class CMapSelectVectorOfEntitiesEvt extends CMapSelectEntityEvt {

	public CMapSelectVectorOfEntitiesEvt() {
		super(null);
	}

	public CMapSelectVectorOfEntitiesEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: dropped vector of entities.
 */
public class CMapDroppedVectorOfEntitiesEvt extends CMapDroppedEntityEvt {

	public CMapDroppedVectorOfEntitiesEvt() {
		super(null);
	}

	public CMapDroppedVectorOfEntitiesEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

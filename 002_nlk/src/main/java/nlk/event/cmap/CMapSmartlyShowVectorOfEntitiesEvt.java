package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: smartly show vector of entities.
 */
public class CMapSmartlyShowVectorOfEntitiesEvt extends CMapModifyEntityVisibilityEvt {

	public CMapSmartlyShowVectorOfEntitiesEvt() {
		super(null);
	}

	public CMapSmartlyShowVectorOfEntitiesEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

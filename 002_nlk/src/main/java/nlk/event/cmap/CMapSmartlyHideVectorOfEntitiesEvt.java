package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: smartly hide vector of entities.
 */
public class CMapSmartlyHideVectorOfEntitiesEvt extends CMapModifyEntityVisibilityEvt {

	public CMapSmartlyHideVectorOfEntitiesEvt() {
		super(null);
	}

	public CMapSmartlyHideVectorOfEntitiesEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

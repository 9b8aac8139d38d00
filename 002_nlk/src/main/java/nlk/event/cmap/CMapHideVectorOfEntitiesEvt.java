package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: hide vector of entities.
 */
public class CMapHideVectorOfEntitiesEvt extends CMapModifyEntityVisibilityEvt {

	public CMapHideVectorOfEntitiesEvt() {
		super(null);
	}

	public CMapHideVectorOfEntitiesEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted when a map or resource change is done: vector of entities transparency smartly set.
 */
public class CMapVectorOfEntitiesTransparencySmartlySetEvt extends CMapEntityTransparencyModifiedEvt {

	public CMapVectorOfEntitiesTransparencySmartlySetEvt() {
		super(null);
	}

	public CMapVectorOfEntitiesTransparencySmartlySetEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

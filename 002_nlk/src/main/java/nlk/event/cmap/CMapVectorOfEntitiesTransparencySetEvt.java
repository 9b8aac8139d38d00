package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted when a map or resource change is done: vector of entities transparency set.
 */
public class CMapVectorOfEntitiesTransparencySetEvt extends CMapEntityTransparencyModifiedEvt {

	public CMapVectorOfEntitiesTransparencySetEvt() {
		super(null);
	}

	public CMapVectorOfEntitiesTransparencySetEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

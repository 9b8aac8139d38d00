package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted when a map or resource change is done: vector of entities deselected.
 */
public class CMapVectorOfEntitiesDeselectedEvt extends CMapEntityDeselectedEvt {

	public CMapVectorOfEntitiesDeselectedEvt() {
		super(null);
	}

	public CMapVectorOfEntitiesDeselectedEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

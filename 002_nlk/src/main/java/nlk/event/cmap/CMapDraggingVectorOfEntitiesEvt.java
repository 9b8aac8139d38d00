package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: dragging vector of entities.
 */
public class CMapDraggingVectorOfEntitiesEvt extends CMapDraggingEntityEvt {

	public CMapDraggingVectorOfEntitiesEvt() {
		super(null);
	}

	public CMapDraggingVectorOfEntitiesEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

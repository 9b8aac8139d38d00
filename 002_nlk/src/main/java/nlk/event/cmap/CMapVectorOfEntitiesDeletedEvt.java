package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted when a map or resource change is done: vector of entities deleted.
 */
public class CMapVectorOfEntitiesDeletedEvt extends CMapEntityDeletedEvt {

	public CMapVectorOfEntitiesDeletedEvt() {
		super(null);
	}

	public CMapVectorOfEntitiesDeletedEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

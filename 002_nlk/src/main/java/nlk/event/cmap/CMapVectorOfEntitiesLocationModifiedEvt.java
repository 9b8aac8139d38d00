package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted when a map or resource change is done: vector of entities location modified.
 */
public class CMapVectorOfEntitiesLocationModifiedEvt extends CMapEntityLocationModifiedEvt {

	public CMapVectorOfEntitiesLocationModifiedEvt() {
		super(null);
	}

	public CMapVectorOfEntitiesLocationModifiedEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
	public Vector _vExtPointValues;
}

package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted when a map or resource change is done: vector of entities added.
 */
public class CMapVectorOfEntitiesAddedEvt extends CMapEntityAddedEvt {

	public CMapVectorOfEntitiesAddedEvt() {
		super(null);
	}

	public CMapVectorOfEntitiesAddedEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

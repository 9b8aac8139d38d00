package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted when a map or resource change is done: vector of entities selected.
 */
public class CMapVectorOfEntitiesSelectedEvt extends CMapEntitySelectedEvt {

	public CMapVectorOfEntitiesSelectedEvt() {
		super(null);
	}

	public CMapVectorOfEntitiesSelectedEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

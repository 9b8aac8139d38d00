package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: deselect vector of entities.
 */
public class CMapDeselectVectorOfEntitiesEvt extends CMapDeselectEntityEvt {

	public CMapDeselectVectorOfEntitiesEvt() {
		super(null);
	}

	public CMapDeselectVectorOfEntitiesEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

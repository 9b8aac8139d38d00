package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: modify vector of entities location.
 */
public class CMapModifyVectorOfEntitiesLocationEvt extends CMapModifyEntityLocationEvt {

	public CMapModifyVectorOfEntitiesLocationEvt() {
		super(null);
	}

	public CMapModifyVectorOfEntitiesLocationEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
	public Vector _vExtPointValues;
}

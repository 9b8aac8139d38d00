package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: set vector of entities transparency.
 */
public class CMapSetVectorOfEntitiesTransparencyEvt extends CMapModifyEntityTransparencyEvt {

	public CMapSetVectorOfEntitiesTransparencyEvt() {
		super(null);
	}

	public CMapSetVectorOfEntitiesTransparencyEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted to ask for: smartly set vector of entities transparency.
 */
public class CMapSmartlySetVectorOfEntitiesTransparencyEvt extends CMapModifyEntityTransparencyEvt {

	public CMapSmartlySetVectorOfEntitiesTransparencyEvt() {
		super(null);
	}

	public CMapSmartlySetVectorOfEntitiesTransparencyEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted when a map or resource change is done: entity transparency smartly set.
 */
public class CMapEntityTransparencySmartlySetEvt extends CMapEntityTransparencyModifiedEvt {

	public CMapEntityTransparencySmartlySetEvt() {
		super(null);
	}

	public CMapEntityTransparencySmartlySetEvt(Module module) {
		super(module);
	}

	/** The entities concerned. */
	public Vector _vEntities;
}

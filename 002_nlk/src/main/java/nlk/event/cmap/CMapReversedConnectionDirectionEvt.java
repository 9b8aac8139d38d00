package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: reversed connection direction.
 */
public class CMapReversedConnectionDirectionEvt extends CMapConnectionDirectionModifiedEvt {

	public CMapReversedConnectionDirectionEvt() {
		super(null);
	}

	public CMapReversedConnectionDirectionEvt(Module module) {
		super(module);
	}


}

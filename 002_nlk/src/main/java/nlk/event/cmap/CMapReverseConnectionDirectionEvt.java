package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: reverse connection direction.
 */
public class CMapReverseConnectionDirectionEvt extends CMapModifyConnectionDirectionEvt {

	public CMapReverseConnectionDirectionEvt() {
		super(null);
	}

	public CMapReverseConnectionDirectionEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: connection deselected.
 */
public class CMapConnectionDeselectedEvt extends CMapEntityDeselectedEvt {

	public CMapConnectionDeselectedEvt() {
		super(null);
	}

	public CMapConnectionDeselectedEvt(Module module) {
		super(module);
	}


}

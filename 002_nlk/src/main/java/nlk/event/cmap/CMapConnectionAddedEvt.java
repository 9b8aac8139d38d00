package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: connection added.
 */
public class CMapConnectionAddedEvt extends CMapEntityAddedEvt {

	public CMapConnectionAddedEvt() {
		super(null);
	}

	public CMapConnectionAddedEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: resource info changed.
 */
public class CMapResourceInfoChangedEvt extends CMapEvt {

	public CMapResourceInfoChangedEvt() {
		super(null);
	}

	public CMapResourceInfoChangedEvt(Module module) {
		super(module);
	}


}

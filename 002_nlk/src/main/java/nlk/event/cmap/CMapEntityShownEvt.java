package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: entity shown.
 */
public class CMapEntityShownEvt extends CMapEntityVisibilityModifiedEvt {

	public CMapEntityShownEvt() {
		super(null);
	}

	public CMapEntityShownEvt(Module module) {
		super(module);
	}


}

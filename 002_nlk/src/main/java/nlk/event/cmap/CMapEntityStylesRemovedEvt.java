package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: entity styles removed.
 */
public class CMapEntityStylesRemovedEvt extends CMapEntityStylesModifiedEvt {

	public CMapEntityStylesRemovedEvt() {
		super(null);
	}

	public CMapEntityStylesRemovedEvt(Module module) {
		super(module);
	}

}

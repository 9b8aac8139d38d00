package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: entity styles added.
 */
public class CMapEntityStylesAddedEvt extends CMapEntityStylesModifiedEvt {

	public CMapEntityStylesAddedEvt() {
		super(null);
	}

	public CMapEntityStylesAddedEvt(Module module) {
		super(module);
	}

}

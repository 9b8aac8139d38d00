package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: entity hidden.
 */
public class CMapEntityHiddenEvt extends CMapEntityVisibilityModifiedEvt {

	public CMapEntityHiddenEvt() {
		super(null);
	}

	public CMapEntityHiddenEvt(Module module) {
		super(module);
	}


}

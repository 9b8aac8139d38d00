package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: deselect connection.
 */
public class CMapDeselectConnectionEvt extends CMapDeselectEntityEvt {

	public CMapDeselectConnectionEvt() {
		super(null);
	}

	public CMapDeselectConnectionEvt(Module module) {
		super(module);
	}


}

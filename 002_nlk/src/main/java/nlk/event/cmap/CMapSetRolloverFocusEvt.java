package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: set rollover focus.
 */
public class CMapSetRolloverFocusEvt extends CMapEntityEvt {

	public CMapSetRolloverFocusEvt() {
		super(null);
	}

	public CMapSetRolloverFocusEvt(Module module) {
		super(module);
	}


}

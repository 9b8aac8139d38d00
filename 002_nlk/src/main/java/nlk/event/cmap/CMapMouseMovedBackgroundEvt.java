package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse moved background.
 */
public class CMapMouseMovedBackgroundEvt extends CMapMouseMovedEvt {

	public CMapMouseMovedBackgroundEvt() {
		super(null);
	}

	public CMapMouseMovedBackgroundEvt(Module module) {
		super(module);
	}


}

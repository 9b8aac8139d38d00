package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse pressed background.
 */
public class CMapMousePressedBackgroundEvt extends CMapMousePressedEvt {

	public CMapMousePressedBackgroundEvt() {
		super(null);
	}

	public CMapMousePressedBackgroundEvt(Module module) {
		super(module);
	}


}

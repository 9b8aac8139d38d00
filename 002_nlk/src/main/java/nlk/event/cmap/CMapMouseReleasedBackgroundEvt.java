package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse released background.
 */
public class CMapMouseReleasedBackgroundEvt extends CMapMouseReleasedEvt {

	public CMapMouseReleasedBackgroundEvt() {
		super(null);
	}

	public CMapMouseReleasedBackgroundEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse clicked background.
 */
public class CMapMouseClickedBackgroundEvt extends CMapMouseClickedEvt {

	public CMapMouseClickedBackgroundEvt() {
		super(null);
	}

	public CMapMouseClickedBackgroundEvt(Module module) {
		super(module);
	}


}

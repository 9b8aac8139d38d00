package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: register listeners.
 */
public class CMapRegisterListenersEvt extends CMapEvt {

	public CMapRegisterListenersEvt() {
		super(null);
	}

	public CMapRegisterListenersEvt(Module module) {
		super(module);
	}


}

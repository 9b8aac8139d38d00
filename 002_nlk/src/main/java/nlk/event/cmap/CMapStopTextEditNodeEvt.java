package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: stop text edit node.
 */
public class CMapStopTextEditNodeEvt extends CMapEntityEvt {

	public CMapStopTextEditNodeEvt() {
		super(null);
	}

	public CMapStopTextEditNodeEvt(Module module) {
		super(module);
	}


}

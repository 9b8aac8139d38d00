package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse moved resource link.
 */
public class CMapMouseMovedResourceLinkEvt extends CMapMouseMovedEvt {

	public CMapMouseMovedResourceLinkEvt() {
		super(null);
	}

	public CMapMouseMovedResourceLinkEvt(Module module) {
		super(module);
	}


}

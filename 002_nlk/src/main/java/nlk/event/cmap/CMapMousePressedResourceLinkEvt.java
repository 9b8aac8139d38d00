package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse pressed resource link.
 */
public class CMapMousePressedResourceLinkEvt extends CMapMousePressedEvt {

	public CMapMousePressedResourceLinkEvt() {
		super(null);
	}

	public CMapMousePressedResourceLinkEvt(Module module) {
		super(module);
	}


}

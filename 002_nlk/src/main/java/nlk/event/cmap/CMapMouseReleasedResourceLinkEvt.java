package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse released resource link.
 */
public class CMapMouseReleasedResourceLinkEvt extends CMapMouseReleasedEvt {

	public CMapMouseReleasedResourceLinkEvt() {
		super(null);
	}

	public CMapMouseReleasedResourceLinkEvt(Module module) {
		super(module);
	}


}

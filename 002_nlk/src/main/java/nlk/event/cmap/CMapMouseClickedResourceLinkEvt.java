package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse clicked resource link.
 */
public class CMapMouseClickedResourceLinkEvt extends CMapMouseClickedEvt {

	public CMapMouseClickedResourceLinkEvt() {
		super(null);
	}

	public CMapMouseClickedResourceLinkEvt(Module module) {
		super(module);
	}


}

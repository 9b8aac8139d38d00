package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: delete resource link.
 */
public class CMapDeleteResourceLinkEvt extends CMapEntityEvt {

	public CMapDeleteResourceLinkEvt() {
		super(null);
	}

	public CMapDeleteResourceLinkEvt(Module module) {
		super(module);
	}


}

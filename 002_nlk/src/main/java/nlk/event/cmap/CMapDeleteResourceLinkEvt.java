package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: delete resource link.
 */
public class CMapDeleteResourceLinkEvt extends CMapDeleteEntityEvt {

	public CMapDeleteResourceLinkEvt() {
		super(null);
	}

	public CMapDeleteResourceLinkEvt(Module module) {
		super(module);
	}


}

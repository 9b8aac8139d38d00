package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: add resource link.
 */
public class CMapAddResourceLinkEvt extends CMapAddEntityEvt {

	public CMapAddResourceLinkEvt() {
		super(null);
	}

	public CMapAddResourceLinkEvt(Module module) {
		super(module);
	}

}

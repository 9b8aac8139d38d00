package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: resource link added.
 */
public class CMapResourceLinkAddedEvt extends CMapEntityAddedEvt {

	public CMapResourceLinkAddedEvt() {
		super(null);
	}

	public CMapResourceLinkAddedEvt(Module module) {
		super(module);
	}


}

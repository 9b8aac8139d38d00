package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: entity added.
 */
public class CMapEntityAddedEvt extends CMapDSChangedEvt {

	public CMapEntityAddedEvt() {
		super(null);
	}

	public CMapEntityAddedEvt(Module module) {
		super(module);
	}


}

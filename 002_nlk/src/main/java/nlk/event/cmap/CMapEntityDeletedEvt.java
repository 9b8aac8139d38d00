package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: entity deleted.
 */
public class CMapEntityDeletedEvt extends CMapDSChangedEvt {

	public CMapEntityDeletedEvt() {
		super(null);
	}

	public CMapEntityDeletedEvt(Module module) {
		super(module);
	}


}

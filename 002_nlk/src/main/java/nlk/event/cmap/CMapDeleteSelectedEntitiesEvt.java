package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: delete selected entities.
 */
public class CMapDeleteSelectedEntitiesEvt extends CMapDeleteEntityEvt {

	public CMapDeleteSelectedEntitiesEvt() {
		super(null);
	}

	public CMapDeleteSelectedEntitiesEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: select all entities.
 */
public class CMapSelectAllEntitiesEvt extends CMapSelectEntityEvt {

	public CMapSelectAllEntitiesEvt() {
		super(null);
	}

	public CMapSelectAllEntitiesEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: deselect all entities.
 */
public class CMapDeselectAllEntitiesEvt extends CMapDeselectEntityEvt {

	public CMapDeselectAllEntitiesEvt() {
		super(null);
	}

	public CMapDeselectAllEntitiesEvt(Module module) {
		super(module);
	}


}

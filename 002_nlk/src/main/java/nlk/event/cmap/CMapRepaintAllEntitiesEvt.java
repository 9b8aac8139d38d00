package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: repaint all entities.
 */
public class CMapRepaintAllEntitiesEvt extends CMapRepaintEntityEvt {

	public CMapRepaintAllEntitiesEvt() {
		super(null);
	}

	public CMapRepaintAllEntitiesEvt(Module module) {
		super(module);
	}


}

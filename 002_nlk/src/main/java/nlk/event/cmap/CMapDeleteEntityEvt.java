package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: delete entity.
 */
public class CMapDeleteEntityEvt extends CMapEntityEvt {

	public CMapDeleteEntityEvt() {
		super(null);
	}

	public CMapDeleteEntityEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: dropped connection.
 */
public class CMapDroppedConnectionEvt extends CMapDroppedEntityEvt {

	public CMapDroppedConnectionEvt() {
		super(null);
	}

	public CMapDroppedConnectionEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: select all connections.
 */
public class CMapSelectAllConnectionsEvt extends CMapSelectEntityEvt {

	public CMapSelectAllConnectionsEvt() {
		super(null);
	}

	public CMapSelectAllConnectionsEvt(Module module) {
		super(module);
	}


}

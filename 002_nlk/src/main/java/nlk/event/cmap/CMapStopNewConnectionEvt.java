package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: stop new connection.
 */
public class CMapStopNewConnectionEvt extends CMapEntityEvt {

	public CMapStopNewConnectionEvt() {
		super(null);
	}

	public CMapStopNewConnectionEvt(Module module) {
		super(module);
	}

	public int _iReason;
}

package nlk.event.spchk;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;

/**
  This event is posted to ask for: spchk req.
 */
public class SpchkReqEvt extends ModuleEvt {

	public SpchkReqEvt() {
		super(null);
	}

	public SpchkReqEvt(Module module) {
		super(module);
	}

	public CoreWnd _cWnd;
	public Object _spchkable;
}

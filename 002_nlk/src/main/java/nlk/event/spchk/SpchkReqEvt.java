package nlk.event.spchk;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.dtclient.gui.windows.ComposeMessageWnd;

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

	public ComposeMessageWnd _cWnd;
	public Object _spchkable;
}

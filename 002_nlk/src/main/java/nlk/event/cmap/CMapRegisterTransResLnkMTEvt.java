package nlk.event.cmap;

import core.base.Module;
import nlk.base.MIMEType;

/**
  This event is posted to ask for: register trans res lnk MT.
 */
public class CMapRegisterTransResLnkMTEvt extends CMapEvt {

	public CMapRegisterTransResLnkMTEvt() {
		super(null);
	}

	public CMapRegisterTransResLnkMTEvt(Module module) {
		super(module);
	}

	public MIMEType _mt;
}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse moved mini bar.
 */
public class CMapMouseMovedMiniBarEvt extends CMapMouseMovedEvt {

	public CMapMouseMovedMiniBarEvt() {
		super(null);
	}

	public CMapMouseMovedMiniBarEvt(Module module) {
		super(module);
	}

	public String _command;
}

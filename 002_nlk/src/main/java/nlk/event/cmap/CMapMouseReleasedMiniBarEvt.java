package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse released mini bar.
 */
public class CMapMouseReleasedMiniBarEvt extends CMapMouseReleasedEvt {

	public CMapMouseReleasedMiniBarEvt() {
		super(null);
	}

	public CMapMouseReleasedMiniBarEvt(Module module) {
		super(module);
	}

	public String _command;
}

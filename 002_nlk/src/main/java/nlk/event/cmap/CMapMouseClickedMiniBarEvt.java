package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse clicked mini bar.
 */
public class CMapMouseClickedMiniBarEvt extends CMapMouseClickedEvt {

	public CMapMouseClickedMiniBarEvt() {
		super(null);
	}

	public CMapMouseClickedMiniBarEvt(Module module) {
		super(module);
	}

	public String _command;
}

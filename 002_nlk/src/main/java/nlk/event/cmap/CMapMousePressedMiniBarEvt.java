package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse pressed mini bar.
 */
public class CMapMousePressedMiniBarEvt extends CMapMousePressedEvt {

	public CMapMousePressedMiniBarEvt() {
		super(null);
	}

	public CMapMousePressedMiniBarEvt(Module module) {
		super(module);
	}

	public String _command;
}

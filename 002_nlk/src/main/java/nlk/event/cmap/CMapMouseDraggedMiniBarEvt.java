package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse dragged mini bar.
 */
public class CMapMouseDraggedMiniBarEvt extends CMapMouseDraggedEvt {

	public CMapMouseDraggedMiniBarEvt() {
		super(null);
	}

	public CMapMouseDraggedMiniBarEvt(Module module) {
		super(module);
	}

	public String _command;
}

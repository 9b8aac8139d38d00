package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: set bidirectional value.
 */
public class CMapSetBidirectionalValueEvt extends CMapModifyConnectionDirectionEvt {

	public CMapSetBidirectionalValueEvt() {
		super(null);
	}

	public CMapSetBidirectionalValueEvt(Module module) {
		super(module);
	}

	public boolean _bidirectional;
}

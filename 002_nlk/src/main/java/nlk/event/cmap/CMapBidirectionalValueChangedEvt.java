package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: bidirectional value changed.
 */
public class CMapBidirectionalValueChangedEvt extends CMapConnectionDirectionModifiedEvt {

	public CMapBidirectionalValueChangedEvt() {
		super(null);
	}

	public CMapBidirectionalValueChangedEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: dragging linking phrase.
 */
public class CMapDraggingLinkingPhraseEvt extends CMapDraggingEntityEvt {

	public CMapDraggingLinkingPhraseEvt() {
		super(null);
	}

	public CMapDraggingLinkingPhraseEvt(Module module) {
		super(module);
	}


}

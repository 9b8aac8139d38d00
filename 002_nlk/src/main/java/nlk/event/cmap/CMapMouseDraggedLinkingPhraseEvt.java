package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse dragged linking phrase.
 */
public class CMapMouseDraggedLinkingPhraseEvt extends CMapMouseDraggedEvt {

	public CMapMouseDraggedLinkingPhraseEvt() {
		super(null);
	}

	public CMapMouseDraggedLinkingPhraseEvt(Module module) {
		super(module);
	}


}

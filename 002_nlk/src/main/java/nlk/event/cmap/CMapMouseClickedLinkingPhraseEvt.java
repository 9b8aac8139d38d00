package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse clicked linking phrase.
 */
public class CMapMouseClickedLinkingPhraseEvt extends CMapMouseClickedEvt {

	public CMapMouseClickedLinkingPhraseEvt() {
		super(null);
	}

	public CMapMouseClickedLinkingPhraseEvt(Module module) {
		super(module);
	}


}

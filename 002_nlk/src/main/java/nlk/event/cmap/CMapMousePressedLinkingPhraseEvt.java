package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse pressed linking phrase.
 */
public class CMapMousePressedLinkingPhraseEvt extends CMapMousePressedEvt {

	public CMapMousePressedLinkingPhraseEvt() {
		super(null);
	}

	public CMapMousePressedLinkingPhraseEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse moved linking phrase.
 */
public class CMapMouseMovedLinkingPhraseEvt extends CMapMouseMovedEvt {

	public CMapMouseMovedLinkingPhraseEvt() {
		super(null);
	}

	public CMapMouseMovedLinkingPhraseEvt(Module module) {
		super(module);
	}


}

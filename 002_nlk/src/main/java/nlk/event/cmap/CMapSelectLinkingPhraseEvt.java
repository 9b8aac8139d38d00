package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: select linking phrase.
 */
public class CMapSelectLinkingPhraseEvt extends CMapSelectEntityEvt {

	public CMapSelectLinkingPhraseEvt() {
		super(null);
	}

	public CMapSelectLinkingPhraseEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: add linking phrase.
 */
public class CMapAddLinkingPhraseEvt extends CMapAddEntityEvt {

	public CMapAddLinkingPhraseEvt() {
		super(null);
	}

	public CMapAddLinkingPhraseEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: dropped linking phrase.
 */
public class CMapDroppedLinkingPhraseEvt extends CMapDroppedEntityEvt {

	public CMapDroppedLinkingPhraseEvt() {
		super(null);
	}

	public CMapDroppedLinkingPhraseEvt(Module module) {
		super(module);
	}


}

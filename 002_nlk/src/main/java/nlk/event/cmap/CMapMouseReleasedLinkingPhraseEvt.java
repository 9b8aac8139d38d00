package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: mouse released linking phrase.
 */
public class CMapMouseReleasedLinkingPhraseEvt extends CMapMouseReleasedEvt {

	public CMapMouseReleasedLinkingPhraseEvt() {
		super(null);
	}

	public CMapMouseReleasedLinkingPhraseEvt(Module module) {
		super(module);
	}


}

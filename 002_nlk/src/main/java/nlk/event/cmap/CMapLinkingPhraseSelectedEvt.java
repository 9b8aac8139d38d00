package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: linking phrase selected.
 */
public class CMapLinkingPhraseSelectedEvt extends CMapEntitySelectedEvt {

	public CMapLinkingPhraseSelectedEvt() {
		super(null);
	}

	public CMapLinkingPhraseSelectedEvt(Module module) {
		super(module);
	}


}

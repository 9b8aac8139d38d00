package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: linking phrase deleted.
 */
public class CMapLinkingPhraseDeletedEvt extends CMapEntityDeletedEvt {

	public CMapLinkingPhraseDeletedEvt() {
		super(null);
	}

	public CMapLinkingPhraseDeletedEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: linking phrase added.
 */
public class CMapLinkingPhraseAddedEvt extends CMapEntityAddedEvt {

	public CMapLinkingPhraseAddedEvt() {
		super(null);
	}

	public CMapLinkingPhraseAddedEvt(Module module) {
		super(module);
	}


}

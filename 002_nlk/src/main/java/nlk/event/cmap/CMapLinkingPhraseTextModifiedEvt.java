package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: linking phrase text modified.
 */
public class CMapLinkingPhraseTextModifiedEvt extends CMapEntityTextModifiedEvt {

	public CMapLinkingPhraseTextModifiedEvt() {
		super(null);
	}

	public CMapLinkingPhraseTextModifiedEvt(Module module) {
		super(module);
	}


}

package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: select all linking phrases.
 */
public class CMapSelectAllLinkingPhrasesEvt extends CMapSelectEntityEvt {

	public CMapSelectAllLinkingPhrasesEvt() {
		super(null);
	}

	public CMapSelectAllLinkingPhrasesEvt(Module module) {
		super(module);
	}


}

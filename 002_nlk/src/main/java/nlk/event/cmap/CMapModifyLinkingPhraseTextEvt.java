package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: modify linking phrase text.
 */
public class CMapModifyLinkingPhraseTextEvt extends CMapModifyEntityTextEvt {

	public CMapModifyLinkingPhraseTextEvt() {
		super(null);
	}

	public CMapModifyLinkingPhraseTextEvt(Module module) {
		super(module);
	}


}

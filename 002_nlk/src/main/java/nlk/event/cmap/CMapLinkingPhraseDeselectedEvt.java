package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: linking phrase deselected.
 */
public class CMapLinkingPhraseDeselectedEvt extends CMapEntityDeselectedEvt {

	public CMapLinkingPhraseDeselectedEvt() {
		super(null);
	}

	public CMapLinkingPhraseDeselectedEvt(Module module) {
		super(module);
	}


}

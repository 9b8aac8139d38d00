package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: deselect linking phrase.
 */
public class CMapDeselectLinkingPhraseEvt extends CMapDeselectEntityEvt {

	public CMapDeselectLinkingPhraseEvt() {
		super(null);
	}

	public CMapDeselectLinkingPhraseEvt(Module module) {
		super(module);
	}


}

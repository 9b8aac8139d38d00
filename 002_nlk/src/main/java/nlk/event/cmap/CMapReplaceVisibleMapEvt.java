package nlk.event.cmap;

import core.base.Module;
import nlk.base.ConceptMap;

/**
  This event is posted to ask for: replace visible map.
 */
public class CMapReplaceVisibleMapEvt extends CMapEvt {

	public CMapReplaceVisibleMapEvt() {
		super(null);
	}

	public CMapReplaceVisibleMapEvt(Module module) {
		super(module);
	}

	public ConceptMap _cmap;
}

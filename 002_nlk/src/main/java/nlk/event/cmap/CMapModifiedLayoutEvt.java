package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: modified layout.
 */
public class CMapModifiedLayoutEvt extends CMapDSChangedEvt {

	public CMapModifiedLayoutEvt() {
		super(null);
	}

	public CMapModifiedLayoutEvt(Module module) {
		super(module);
	}

	public CMapModifyLayoutEvt _modifyLayoutRequestingEvt;
}

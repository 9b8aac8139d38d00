package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: hide resource links.
 */
public class CMapHideResourceLinksEvt extends CMapEvt {

	public CMapHideResourceLinksEvt() {
		super(null);
	}

	public CMapHideResourceLinksEvt(Module module) {
		super(module);
	}


}

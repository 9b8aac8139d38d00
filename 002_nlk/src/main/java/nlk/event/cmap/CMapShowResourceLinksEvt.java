package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: show resource links.
 */
public class CMapShowResourceLinksEvt extends CMapEntityEvt {

	public CMapShowResourceLinksEvt() {
		super(null);
	}

	public CMapShowResourceLinksEvt(Module module) {
		super(module);
	}


}

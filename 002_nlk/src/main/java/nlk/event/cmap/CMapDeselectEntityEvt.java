package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: deselect entity.
 */
public class CMapDeselectEntityEvt extends CMapEntityEvt {

	public CMapDeselectEntityEvt() {
		super(null);
	}

	public CMapDeselectEntityEvt(Module module) {
		super(module);
	}


}

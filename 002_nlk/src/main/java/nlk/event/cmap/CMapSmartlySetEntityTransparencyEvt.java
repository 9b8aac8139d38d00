package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: smartly set entity transparency.
 */
public class CMapSmartlySetEntityTransparencyEvt extends CMapModifyEntityTransparencyEvt {

	public CMapSmartlySetEntityTransparencyEvt() {
		super(null);
	}

	public CMapSmartlySetEntityTransparencyEvt(Module module) {
		super(module);
	}


}

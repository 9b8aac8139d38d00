package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: add edit menus.
 */
public class CMapAddEditMenusEvt extends CMapEvt {

	public CMapAddEditMenusEvt() {
		super(null);
	}

	public CMapAddEditMenusEvt(Module module) {
		super(module);
	}

	public String _wndType;
}

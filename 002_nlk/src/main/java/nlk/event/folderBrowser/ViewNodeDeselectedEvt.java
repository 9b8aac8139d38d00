package nlk.event.folderBrowser;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;

/**
  This event is posted when this happened: view node deselected.
 */
public class ViewNodeDeselectedEvt extends ModuleEvt {

	public ViewNodeDeselectedEvt() {
		super(null);
	}

	public ViewNodeDeselectedEvt(Module module) {
		super(module);
	}

	public CoreWnd _folderBrowserWnd;
}

package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.folderBrowser.FolderBrowserWnd;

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

	public FolderBrowserWnd _folderBrowserWnd;
}

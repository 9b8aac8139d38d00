package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

/**
  The reply to a NewFolderBrowserWndEvt: its result, or the exception that kept it from being done.
 */
public class NewFolderBrowserWndRepEvt extends ModuleEvt {

	public NewFolderBrowserWndRepEvt() {
		super(null);
	}

	public NewFolderBrowserWndRepEvt(Module module) {
		super(module);
	}

	/** The exception that kept the change from being done, or null. */
	public Exception _xcp;
}

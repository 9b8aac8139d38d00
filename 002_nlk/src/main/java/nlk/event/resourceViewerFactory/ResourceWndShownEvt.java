package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceInfo;
import nlk.resourceViewers.ResourceWnd;

/**
  This event is posted when this happened: resource wnd shown.
 */
public class ResourceWndShownEvt extends ModuleEvt {

	public ResourceWndShownEvt() {
		super(null);
	}

	public ResourceWndShownEvt(Module module) {
		super(module);
	}

	/** The exception that kept the change from being done, or null. */
	public Exception _xcp;
	/** The resource information. */
	public ResourceInfo resInfo;
	public ResourceWnd resWnd;
}

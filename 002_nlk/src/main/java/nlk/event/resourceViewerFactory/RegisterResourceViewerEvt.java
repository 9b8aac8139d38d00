package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.MIMEType;
import nlk.resourceViewers.ResourceViewer;

/**
  This event is posted to ask for: register resource viewer.
 */
public class RegisterResourceViewerEvt extends ModuleEvt {

	public RegisterResourceViewerEvt() {
		super(null);
	}

	public RegisterResourceViewerEvt(Module module) {
		super(module);
	}

	public MIMEType mt;
	public ResourceViewer resViewer;
}

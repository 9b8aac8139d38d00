package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;

/**
  Base of the requests to show a resource in a window.
 */
public class ShowResourceInWindowEvt extends ModuleEvt {

	public ShowResourceInWindowEvt() {
		super(null);
	}

	public ShowResourceInWindowEvt(Module module) {
		super(module);
	}


}

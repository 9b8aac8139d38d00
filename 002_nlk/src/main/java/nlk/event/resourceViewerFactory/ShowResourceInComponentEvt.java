package nlk.event.resourceViewerFactory;

import core.base.Module;
import core.event.ModuleEvt;

/**
  Base of the requests to show a resource in a component.
 */
public class ShowResourceInComponentEvt extends ModuleEvt {

	public ShowResourceInComponentEvt() {
		super(null);
	}

	public ShowResourceInComponentEvt(Module module) {
		super(module);
	}


}

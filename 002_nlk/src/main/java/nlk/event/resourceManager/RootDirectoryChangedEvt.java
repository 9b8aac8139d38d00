package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
  This event is posted when this happened: root directory changed.
 */
public class RootDirectoryChangedEvt extends ModuleEvt {

	public RootDirectoryChangedEvt() {
		super(null);
	}

	public RootDirectoryChangedEvt(Module module) {
		super(module);
	}


}

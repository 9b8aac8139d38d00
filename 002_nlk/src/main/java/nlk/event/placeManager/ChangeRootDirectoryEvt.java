package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
  This event is posted to ask for: change root directory.
 */
public class ChangeRootDirectoryEvt extends ModuleEvt {

	public ChangeRootDirectoryEvt() {
		super(null);
	}

	public ChangeRootDirectoryEvt(Module module) {
		super(module);
	}


}

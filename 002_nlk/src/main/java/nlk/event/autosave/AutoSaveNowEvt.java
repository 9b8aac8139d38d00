package nlk.event.autosave;

import core.base.Module;
import core.event.ModuleEvt;

/**
  This event is posted to ask for: auto save now.
 */
public class AutoSaveNowEvt extends ModuleEvt {

	public AutoSaveNowEvt() {
		super(null);
	}

	public AutoSaveNowEvt(Module module) {
		super(module);
	}


}

package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

/**
  This event is posted to ask for: get selected view node.
 */
public class GetSelectedViewNodeEvt extends ModuleEvt {

	public GetSelectedViewNodeEvt() {
		super(null);
	}

	public GetSelectedViewNodeEvt(Module module) {
		super(module);
	}


}

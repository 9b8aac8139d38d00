package nlk.event.cmap;

import core.base.Module;
import nlk.exception.InvalidEditModeXcp;

/**
  This event is posted to ask for: centered view port.
 */
public class CMapCenteredViewPortEvt extends CMapEvt {

	public CMapCenteredViewPortEvt() {
		super(null);
	}

	public CMapCenteredViewPortEvt(Module module) {
		super(module);
	}

	public CMapCenterViewPortEvt _centerViewPortRequestingEvt;
	/** The exception that kept the change from being done, or null. */
	public InvalidEditModeXcp _xcp;
}

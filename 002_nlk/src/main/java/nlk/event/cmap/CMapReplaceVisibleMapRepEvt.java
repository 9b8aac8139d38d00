package nlk.event.cmap;

import core.base.Module;

/**
  The reply to a CMapReplaceVisibleMapEvt: its result, or the exception that kept it from being done.
 */
public class CMapReplaceVisibleMapRepEvt extends CMapEvt {

	public CMapReplaceVisibleMapRepEvt() {
		super(null);
	}

	public CMapReplaceVisibleMapRepEvt(Module module) {
		super(module);
	}

	/** The exception that kept the change from being done, or null. */
	public Exception _xcp;
}

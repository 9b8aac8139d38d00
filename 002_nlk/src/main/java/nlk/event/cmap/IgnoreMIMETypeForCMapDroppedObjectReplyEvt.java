package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;

/**
  The reply to a IgnoreMIMETypeForCMapDroppedObjectEvt: its result, or the exception that kept it from being done.
 */
public class IgnoreMIMETypeForCMapDroppedObjectReplyEvt extends ModuleEvt {

	public IgnoreMIMETypeForCMapDroppedObjectReplyEvt() {
		super(null);
	}

	public IgnoreMIMETypeForCMapDroppedObjectReplyEvt(Module module) {
		super(module);
	}

	/** The exception that kept the change from being done, or null. */
	public Exception _xcp;
}

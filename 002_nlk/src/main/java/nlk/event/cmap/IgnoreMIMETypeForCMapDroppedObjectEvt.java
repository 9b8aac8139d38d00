package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;

/**
  This event is posted to ask for: ignore MIME type for dropped object.
 */
public class IgnoreMIMETypeForCMapDroppedObjectEvt extends ModuleEvt {

	public IgnoreMIMETypeForCMapDroppedObjectEvt() {
		super(null);
	}

	public IgnoreMIMETypeForCMapDroppedObjectEvt(Module module) {
		super(module);
	}

	/** The MIME type. */
	public String _mimeType;
}

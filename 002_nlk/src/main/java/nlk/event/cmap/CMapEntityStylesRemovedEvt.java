package nlk.event.cmap;

import core.base.Module;
import nlk.base.StyleSheet;

/**
  This event is posted when a map or resource change is done: entity styles removed.
 */
public class CMapEntityStylesRemovedEvt extends CMapEntityModifiedEvt {

	public CMapEntityStylesRemovedEvt() {
		super(null);
	}

	public CMapEntityStylesRemovedEvt(Module module) {
		super(module);
	}

	public boolean _bModifyDefault;
	/** The styles. */
	public StyleSheet _styles;
}

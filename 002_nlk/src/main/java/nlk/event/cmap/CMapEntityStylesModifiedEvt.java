package nlk.event.cmap;

import core.base.Module;
import nlk.base.StyleSheet;

/**
  This event is posted when a map or resource change is done: entity styles modified.
 */
public class CMapEntityStylesModifiedEvt extends CMapEntityModifiedEvt {

	public CMapEntityStylesModifiedEvt() {
		super(null);
	}

	public CMapEntityStylesModifiedEvt(Module module) {
		super(module);
	}

	public boolean _bModifyDefault;
	/** The styles. */
	public StyleSheet _styles;
}

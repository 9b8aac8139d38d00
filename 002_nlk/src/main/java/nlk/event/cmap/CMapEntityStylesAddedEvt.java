package nlk.event.cmap;

import core.base.Module;
import nlk.base.StyleSheet;

/**
  This event is posted when a map or resource change is done: entity styles added.
 */
public class CMapEntityStylesAddedEvt extends CMapEntityModifiedEvt {

	public CMapEntityStylesAddedEvt() {
		super(null);
	}

	public CMapEntityStylesAddedEvt(Module module) {
		super(module);
	}

	public boolean _bModifyDefault;
	/** The styles. */
	public StyleSheet _styles;
}

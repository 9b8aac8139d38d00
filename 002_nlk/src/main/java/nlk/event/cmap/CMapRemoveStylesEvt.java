package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;
import nlk.base.StyleSheet;

/**
  This event is posted to ask for: remove styles.
 */
public class CMapRemoveStylesEvt extends CMapEvt {

	public CMapRemoveStylesEvt() {
		super(null);
	}

	public CMapRemoveStylesEvt(Module module) {
		super(module);
	}

	public boolean _bModifyDefault;
	/** The entity concerned. */
	public GraphicalEntity _ge;
	/** The styles. */
	public StyleSheet _styles;
}

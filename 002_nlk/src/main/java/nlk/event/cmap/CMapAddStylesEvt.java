package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;
import nlk.base.StyleSheet;

/**
  This event is posted to ask for: add styles.
 */
public class CMapAddStylesEvt extends CMapEvt {

	public CMapAddStylesEvt() {
		super(null);
	}

	public CMapAddStylesEvt(Module module) {
		super(module);
	}

	public boolean _bModifyDefault;
	/** The entity concerned. */
	public GraphicalEntity _ge;
	/** The styles. */
	public StyleSheet _styles;
}

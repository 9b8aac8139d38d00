package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.base.GraphicalConceptMap;
import nlk.exception.InvalidEditModeXcp;

/**
  This event is posted to ask for: modified layout.
 */
public class CMapModifiedLayoutEvt extends CMapEvt {

	public CMapModifiedLayoutEvt() {
		super(null);
	}

	public CMapModifiedLayoutEvt(Module module) {
		super(module);
	}

	public GraphicalConceptMap _ge;
	public CMapModifyLayoutEvt _modifyLayoutRequestingEvt;
	public Vector _undoEvents;
	public InvalidEditModeXcp _xcp;
}

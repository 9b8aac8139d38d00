package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.base.GraphicalEntity;
import nlk.exception.InvalidEditModeXcp;

/**
  This event is posted when a map or resource change is done: entity replaced.
 */
public class CMapEntityReplacedEvt extends CMapEvt {

	public CMapEntityReplacedEvt() {
		super(null);
	}

	public CMapEntityReplacedEvt(Module module) {
		super(module);
	}

	public GraphicalEntity _ge;
	public GraphicalEntity _geNew;
	public Vector _undoEvents;
	public InvalidEditModeXcp _xcp;
}

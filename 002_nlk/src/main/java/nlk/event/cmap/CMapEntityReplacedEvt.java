package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;

/**
  This event is posted when a map or resource change is done: entity replaced.
 */
public class CMapEntityReplacedEvt extends CMapDSChangedEvt {

	public CMapEntityReplacedEvt() {
		super(null);
	}

	public CMapEntityReplacedEvt(Module module) {
		super(module);
	}

	public GraphicalEntity _geNew;
}

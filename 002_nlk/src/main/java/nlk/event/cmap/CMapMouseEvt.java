package nlk.event.cmap;

import core.base.Module;
import java.awt.event.MouseEvent;
import nlk.base.GraphicalEntity;

/**
  Base of the mouse events of a map component: _mevt is the mouse event, _ge the entity
  under the mouse, if any.
 */
public class CMapMouseEvt extends CMapEvt {

	public CMapMouseEvt() {
		super(null);
	}

	public CMapMouseEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
	/** The mouse event. */
	public MouseEvent _mevt;
}

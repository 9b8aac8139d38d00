package nlk.event.cmap;

import core.base.Module;
import java.awt.event.MouseEvent;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: dragging entity.
 */
public class CMapDraggingEntityEvt extends CMapEvt {

	public CMapDraggingEntityEvt() {
		super(null);
	}

	public CMapDraggingEntityEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
	/** The mouse event. */
	public MouseEvent _mevt;
}

package nlk.event.cmap;

import core.base.Module;
import java.awt.event.MouseEvent;
import nlk.base.GraphicalEntity;

/**
  This event is posted to ask for: dropped entity.
 */
public class CMapDroppedEntityEvt extends CMapEvt {

	public CMapDroppedEntityEvt() {
		super(null);
	}

	public CMapDroppedEntityEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
	public GraphicalEntity _geDropTarget;
	/** The mouse event. */
	public MouseEvent _mevt;
}

package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted when a map or resource change is done: connection ctrl pt removed.
 */
public class CMapConnectionCtrlPtRemovedEvt extends CMapEntityCtrlPtModifiedEvt {

	public CMapConnectionCtrlPtRemovedEvt() {
		super(null);
	}

	public CMapConnectionCtrlPtRemovedEvt(Module module) {
		super(module);
	}

	public Vector _undoEvents;
}

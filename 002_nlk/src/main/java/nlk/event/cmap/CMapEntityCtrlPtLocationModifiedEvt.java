package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted when a map or resource change is done: entity ctrl pt location modified.
 */
public class CMapEntityCtrlPtLocationModifiedEvt extends CMapEntityCtrlPtModifiedEvt {

	public CMapEntityCtrlPtLocationModifiedEvt() {
		super(null);
	}

	public CMapEntityCtrlPtLocationModifiedEvt(Module module) {
		super(module);
	}

	public boolean _bTransient;
	public Vector _undoEvents;
}

package nlk.event.autolayout;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.GraphicalConceptMap;
import nlk.util.CMapComponent;

/**
  The reply to a AutolayoutReqEvt: its result, or the exception that kept it from being done.
 */
public class AutolayoutReqReplyEvt extends ModuleEvt {

	public AutolayoutReqReplyEvt() {
		super(null);
	}

	public AutolayoutReqReplyEvt(Module module) {
		super(module);
	}

	public AutolayoutReqReplyEvt(Module module, GraphicalConceptMap gcmap) {
		super(module);
		_gcmap = gcmap;
	}

	/** The map component concerned. */
	public CMapComponent _cmapComp;
	public GraphicalConceptMap _gcmap;
}

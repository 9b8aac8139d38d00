/*
 * Carries a request for automatic layout of a concept map, holding the layout parameters, the map
 * component and the graphical map for whoever handles it.
 */
package nlk.event.autolayout;

import core.base.Module;
import core.event.ModuleEvt;
import edu.cyverix.ds.graph.AutolayoutParameters;
import nlk.base.GraphicalConceptMap;
import nlk.util.CMapComponent;

/**
  This event is posted to ask for: autolayout req.
 */
public class AutolayoutReqEvt extends ModuleEvt {

	public AutolayoutReqEvt() {
		super(null);
	}

	public AutolayoutReqEvt(Module module) {
		super(module);
	}

	public AutolayoutParameters getAutolayoutParameters() { return _autolayoutParameters; }

	public CMapComponent getCMapComp() { return _cmapComp; }

	public GraphicalConceptMap getGraphicalCMap() { return _graphicalCMap; }

	/**
	 * No constructor sets these fields, so the poster assigns them directly; the getters return
	 * them as they are.
	 */
	public AutolayoutParameters _autolayoutParameters;
	/** The map component concerned. */
	public CMapComponent _cmapComp;
	public GraphicalConceptMap _graphicalCMap;
}

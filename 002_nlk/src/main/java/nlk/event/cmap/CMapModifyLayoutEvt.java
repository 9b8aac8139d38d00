/*
 * Request event that carries a new map layout to apply, with either the map component and the
 * previous layout, or the graphical map.
 */
package nlk.event.cmap;

import core.base.Module;
import nlk.autolayout.RestoreInfoCMapLayout;
import nlk.base.GraphicalConceptMap;
import nlk.util.CMapComponent;

/**
  This event is posted to ask for: modify layout.
 */
public class CMapModifyLayoutEvt extends CMapEvt {

	public CMapModifyLayoutEvt() {
		super(null);
	}

	public CMapModifyLayoutEvt(Module module) {
		super(module);
	}

	/**
	 * Fills the inherited _cmapComp and _prvLayout, leaving _gcmap null.
	 */
	public CMapModifyLayoutEvt(Module module, CMapComponent cmapComp, RestoreInfoCMapLayout newLayout, RestoreInfoCMapLayout prvLayout) {
		super(module);
		_cmapComp = cmapComp;
		_newLayout = newLayout;
		_prvLayout = prvLayout;
	}

	/**
	 * Leaves _cmapComp and _prvLayout null.
	 */
	public CMapModifyLayoutEvt(Module module, GraphicalConceptMap gcmap, RestoreInfoCMapLayout newLayout) {
		super(module);
		_gcmap = gcmap;
		_newLayout = newLayout;
	}

	public GraphicalConceptMap _gcmap;
	public RestoreInfoCMapLayout _newLayout;
	public RestoreInfoCMapLayout _prvLayout;
}

package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;

/**
  This event is posted when a map or resource change is done: nodes merged.
 */
public class CMapNodesMergedEvt extends CMapDSChangedEvt {

	public CMapNodesMergedEvt() {
		super(null);
	}

	public CMapNodesMergedEvt(Module module) {
		super(module);
	}

	public Vector _vNodesMerged;
}

package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;
import java.awt.event.MouseEvent;
import nlk.base.GraphicalEntity;
import nlk.util.SimpleCMapComp;

/**
  This event is posted to ask for: simple module.
 */
public class SimpleCMapModuleEvt extends ModuleEvt {

	public SimpleCMapModuleEvt() {
		super(null);
	}

	public SimpleCMapModuleEvt(Module module) {
		super(module);
	}

	/** The entity concerned. */
	public GraphicalEntity _ge;
	/** The mouse event. */
	public MouseEvent _mevt;
	public SimpleCMapComp _scmap;
}

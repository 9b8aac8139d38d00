package nlk.event.cmap;

import core.base.Module;
import java.awt.Point;

/**
  This event is posted to ask for: start new connection.
 */
public class CMapStartNewConnectionEvt extends CMapEntityEvt {

	public CMapStartNewConnectionEvt() {
		super(null);
	}

	public CMapStartNewConnectionEvt(Module module) {
		super(module);
	}

	public Point _pt;
}

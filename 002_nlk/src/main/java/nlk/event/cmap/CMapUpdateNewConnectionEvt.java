package nlk.event.cmap;

import core.base.Module;
import java.awt.Point;

/**
  This event is posted to ask for: update new connection.
 */
public class CMapUpdateNewConnectionEvt extends CMapEntityEvt {

	public CMapUpdateNewConnectionEvt() {
		super(null);
	}

	public CMapUpdateNewConnectionEvt(Module module) {
		super(module);
	}

	public Point _pt;
}

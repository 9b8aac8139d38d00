package nlk.event.cmap;

import core.base.Module;
import java.awt.event.KeyEvent;

/**
  This event is posted when a map or resource change is done: key released.
 */
public class CMapKeyReleasedEvt extends CMapEvt {

	public CMapKeyReleasedEvt() {
		super(null);
	}

	public CMapKeyReleasedEvt(Module module) {
		super(module);
	}

	/** The key event. */
	public KeyEvent _kevt;
}

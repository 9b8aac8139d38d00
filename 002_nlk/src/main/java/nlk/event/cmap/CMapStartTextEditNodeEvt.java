package nlk.event.cmap;

import core.base.Module;
import java.awt.event.KeyEvent;

/**
  This event is posted to ask for: start text edit node.
 */
public class CMapStartTextEditNodeEvt extends CMapEntityEvt {

	public CMapStartTextEditNodeEvt() {
		super(null);
	}

	public CMapStartTextEditNodeEvt(Module module) {
		super(module);
	}

	/** The key event. */
	public KeyEvent _kevt;
}

package nlk.event.cmap;

import core.base.Module;
import java.awt.event.KeyEvent;

/**
  This event is posted when a map or resource change is done: key pressed.
 */
public class CMapKeyPressedEvt extends CMapEvt {

	public CMapKeyPressedEvt() {
		super(null);
	}

	public CMapKeyPressedEvt(Module module) {
		super(module);
	}

	/** The key event. */
	public KeyEvent _kevt;
}

package nlk.event.cmap;

import core.base.Module;
import java.awt.event.KeyEvent;

/**
  This event is posted when a map or resource change is done: key typed.
 */
public class CMapKeyTypedEvt extends CMapEvt {

	public CMapKeyTypedEvt() {
		super(null);
	}

	public CMapKeyTypedEvt(Module module) {
		super(module);
	}

	/** The key event. */
	public KeyEvent _kevt;
}

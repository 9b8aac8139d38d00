package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted when a map or resource change is done: entity text modified.
 */
public class CMapEntityTextModifiedEvt extends CMapEntityModifiedEvt {

	public CMapEntityTextModifiedEvt() {
		super(null);
	}

	public CMapEntityTextModifiedEvt(Module module) {
		super(module);
	}

	/** The text. */
	public String _text;
}

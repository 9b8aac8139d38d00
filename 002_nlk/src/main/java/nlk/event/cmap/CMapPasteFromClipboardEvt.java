package nlk.event.cmap;

import core.base.Module;

/**
  This event is posted to ask for: paste from clipboard.
 */
public class CMapPasteFromClipboardEvt extends CMapEvt {

	public CMapPasteFromClipboardEvt() {
		super(null);
	}

	public CMapPasteFromClipboardEvt(Module module) {
		super(module);
	}


}

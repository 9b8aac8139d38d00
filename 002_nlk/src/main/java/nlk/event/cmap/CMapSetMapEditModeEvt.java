package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.util.CMapEventAuthenticator;

/**
  This event is posted to ask for: set map edit mode.
 */
public class CMapSetMapEditModeEvt extends CMapEvt {

	public CMapSetMapEditModeEvt() {
		super(null);
	}

	public CMapSetMapEditModeEvt(Module module) {
		super(module);
	}

	public int _editMode;
	public CMapEventAuthenticator _evtAuthenticator;
	public Vector _moduleList;
}

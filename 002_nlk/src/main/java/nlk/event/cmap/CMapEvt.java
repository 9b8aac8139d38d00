package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;

/**
  Base of the concept map events: the requests a map editor posts to change or show a map,
  and the events the map renderer posts back when it has done so. _cmapComp is the map
  component concerned, _actionId groups the changes of one user action (for undo), and _name
  names the action.
 */
public class CMapEvt extends ModuleEvt {

	public CMapEvt() {
		super(null);
	}

	public CMapEvt(Module module) {
		super(module);
	}

	/** The action id of changes that are not recorded for undo. */
	public static final ObjectId ignoreActionId = new ObjectId();

	public ObjectId _actionId;
	/** The map component concerned. */
	public CMapComponent _cmapComp;
	public String _name;
}

/*
 * Carries a drop from drag and drop, together with the resource it landed on, as a module event
 * for a receiver to handle.
 */
package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import java.awt.dnd.DropTargetDropEvent;
import nlk.base.ResourceInfo;

/**
  This event is posted to ask for: FB dropped object.
 */
public class FBDroppedObjectEvt extends ModuleEvt {

	public FBDroppedObjectEvt() {
		super(null);
	}

	public FBDroppedObjectEvt(Module module) {
		super(module);
	}

	public FBDroppedObjectEvt(Module module, DropTargetDropEvent dtde, ResourceInfo targetResourceInfo) {
		super(module);
		_dtde = dtde;
		_targetResourceInfo = targetResourceInfo;
	}

	/**
	 * Both fields stay null unless the three-argument constructor or the poster sets them.
	 */
	public DropTargetDropEvent _dtde;
	public ResourceInfo _targetResourceInfo;
}

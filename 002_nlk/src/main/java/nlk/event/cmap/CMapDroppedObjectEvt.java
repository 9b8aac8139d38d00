package nlk.event.cmap;

import core.base.Module;
import java.awt.dnd.DropTargetDropEvent;
import nlk.base.GraphicalEntity;
import nlk.util.CMapComponent;

/**
  This event is posted to ask for: dropped object.
 */
public class CMapDroppedObjectEvt extends CMapEvt {

	public CMapDroppedObjectEvt() {
		super(null);
	}

	public CMapDroppedObjectEvt(Module module) {
		super(module);
	}

	public CMapDroppedObjectEvt(Module module, DropTargetDropEvent dtde, GraphicalEntity ge, CMapComponent cmc) {
		super(module);
		_dtde = dtde;
		_ge = ge;
		_cmc = cmc;
	}

	/** The map component concerned. */
	public CMapComponent _cmc;
	public DropTargetDropEvent _dtde;
	/** The entity concerned. */
	public GraphicalEntity _ge;
}

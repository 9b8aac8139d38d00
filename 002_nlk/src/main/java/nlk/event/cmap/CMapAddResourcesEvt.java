package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.base.GraphicalEntity;
import nlk.util.CMapComponent;

/**
  This event is posted to ask for: add resources.
 */
public class CMapAddResourcesEvt extends CMapEvt {

	public CMapAddResourcesEvt() {
		super(null);
	}

	public CMapAddResourcesEvt(Module module) {
		super(module);
	}

	public CMapAddResourcesEvt(Module module, Vector fileInfo, GraphicalEntity ge, CMapComponent cmc) {
		super(module);
		_fileInfo = fileInfo;
		_ge = ge;
		_cmc = cmc;
	}

	/** The map component concerned. */
	public CMapComponent _cmc;
	public Vector _fileInfo;
	public Vector _folderEntries;
	/** The entity concerned. */
	public GraphicalEntity _ge;
}

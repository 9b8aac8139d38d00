package nlk.event.cmap;

import core.base.Module;
import nlk.base.GraphicalEntity;
import nlk.util.CMapComponent;

/**
  This event is posted to ask for: add URL.
 */
public class CMapAddURLEvt extends CMapEvt {

	public CMapAddURLEvt() {
		super(null);
	}

	public CMapAddURLEvt(Module module) {
		super(module);
	}

	public CMapAddURLEvt(Module module, String url, GraphicalEntity ge, CMapComponent cmc) {
		super(module);
		_url = url;
		_ge = ge;
		_cmc = cmc;
	}

	/** The map component concerned. */
	public CMapComponent _cmc;
	/** The entity concerned. */
	public GraphicalEntity _ge;
	public String _url;
}

package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;

/**
  This event is posted to ask for: delete favorites.
 */
public class DeleteFavoritesEvt extends ModuleEvt {

	public DeleteFavoritesEvt() {
		super(null);
	}

	public DeleteFavoritesEvt(Module module) {
		super(module);
	}

	public DeleteFavoritesEvt(Module module, Vector nodes) {
		super(module);
		_nodes = nodes;
	}

	/** The nodes concerned. */
	public Vector _nodes;
}

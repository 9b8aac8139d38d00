package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.folderBrowser.FavoritesNode;

/**
  This event is posted to ask for: move favorites.
 */
public class MoveFavoritesEvt extends ModuleEvt {

	public MoveFavoritesEvt() {
		super(null);
	}

	public MoveFavoritesEvt(Module module) {
		super(module);
	}

	public MoveFavoritesEvt(Module module, FavoritesNode destNode, Vector nodes) {
		super(module);
		_destNode = destNode;
		_nodes = nodes;
	}

	public FavoritesNode _destNode;
	/** The nodes concerned. */
	public Vector _nodes;
}

package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.folderBrowser.FavoritesNode;

/**
  This event is posted to ask for: copy favorites.
 */
public class CopyFavoritesEvt extends ModuleEvt {

	public CopyFavoritesEvt() {
		super(null);
	}

	public CopyFavoritesEvt(Module module) {
		super(module);
	}

	public CopyFavoritesEvt(Module module, FavoritesNode destNode, Vector nodes) {
		super(module);
		_destNode = destNode;
		_nodes = nodes;
	}

	public FavoritesNode _destNode;
	/** The nodes concerned. */
	public Vector _nodes;
}

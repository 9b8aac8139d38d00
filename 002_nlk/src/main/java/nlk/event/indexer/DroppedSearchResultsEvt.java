package nlk.event.indexer;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.base.ObjectId;

/**
  This event is posted to ask for: dropped search results.
 */
public class DroppedSearchResultsEvt extends ModuleEvt {

	public DroppedSearchResultsEvt() {
		super(null);
	}

	public DroppedSearchResultsEvt(Module module) {
		super(module);
	}

	public DroppedSearchResultsEvt(Module module, Vector results, ObjectId serverId, ObjectId folderId) {
		super(module);
		_results = results;
		_serverId = serverId;
		_folderId = folderId;
	}

	/** The id of the folder. */
	public ObjectId _folderId;
	public Vector _results;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}

package nlk.util;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/** Helpers for copying resources. */
public class CopyUtils {

	/**
	 * A copy of the resource info for the copy of a resource: same name, type and description,
	 * with a new resource id, so the copy is a resource of its own. Cached server and project
	 * ids are kept.
	 */
	public static ResourceInfo cloneResourceInfoForCopy(ResourceInfo ri) throws Exception {
		ResourceInfo copy = (ResourceInfo) Cloner.deepCopy(ri);
		copy.setNewResourceId(new ObjectId());
		copy.cacheServerId(ri.getCachedServerId());
		copy.cacheProjectId(ri.getCachedProjectId());
		return copy;
	}
}

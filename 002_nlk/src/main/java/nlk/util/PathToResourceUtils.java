package nlk.util;

import java.util.Vector;

import nlk.base.MIMEType;
import nlk.base.ResourceInfo;

/** Works out paths from the resource infos that lead from a resource up to its server's root. */
public class PathToResourceUtils {

	/**
	 * The names of the knowledge models on the path, in the order of the path (the resource
	 * first). The resource's own name comes first when includeResourceName is true, whatever its
	 * type.
	 */
	public static Vector getKnowledgeModelPath(Vector resourceInfos, boolean includeResourceName) {
		Vector v = new Vector();
		for (int i = 0; resourceInfos != null && i < resourceInfos.size(); i++) {
			ResourceInfo ri = (ResourceInfo) resourceInfos.elementAt(i);
			MIMEType mt = ri.getResourceMIMETypeRef();
			if ((i == 0 && includeResourceName)
					|| (mt != null && "x-nlk-project".equals(mt.getMajorType())
							&& "x-nlk-knowledgemodel".equals(mt.getMinorType())))
				v.addElement(ri.getResourceName());
		}
		return v;
	}
}

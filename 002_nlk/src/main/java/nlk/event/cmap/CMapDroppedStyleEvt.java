package nlk.event.cmap;

import core.base.Module;
import java.util.Vector;
import nlk.base.ObjectId;

/**
  This event is posted to ask for: dropped style.
 */
public class CMapDroppedStyleEvt extends CMapEvt {

	public CMapDroppedStyleEvt() {
		super(null);
	}

	public CMapDroppedStyleEvt(Module module) {
		super(module);
	}

	public CMapDroppedStyleEvt(Module module, Vector styleInfo, ObjectId serverId, ObjectId resourceId) {
		super(module);
		_styleInfo = styleInfo;
		_serverId = serverId;
		_resourceId = resourceId;
	}

	/** The id of the resource. */
	public ObjectId _resourceId;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
	public Vector _styleInfo;
}

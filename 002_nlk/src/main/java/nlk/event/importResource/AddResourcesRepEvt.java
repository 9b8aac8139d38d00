package nlk.event.importResource;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;

/**
  The reply to a AddResourcesEvt: its result, or the exception that kept it from being done.
 */
public class AddResourcesRepEvt extends ModuleEvt {

	public AddResourcesRepEvt() {
		super(null);
	}

	public AddResourcesRepEvt(Module module) {
		super(module);
	}

	public boolean _UseAsBackground;
	public Vector _exceptions;
	public Vector _resourceIdentities;
}

package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;

/**
  The reply to a GetPlacesEvt: its result, or the exception that kept it from being done.
 */
public class GetPlacesRepEvt extends ModuleEvt {

	public GetPlacesRepEvt() {
		super(null);
	}

	public GetPlacesRepEvt(Module module) {
		super(module);
	}

	public GetPlacesRepEvt(Module module, Vector places, Vector exceptions) {
		super(module);
		_places = places;
		_exceptions = exceptions;
	}

	public GetPlacesRepEvt(Module module, Vector places) {
		super(module);
		_places = places;
	}

	public Vector _exceptions;
	public Vector _places;
}

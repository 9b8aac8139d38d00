package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.PlaceInfo;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a GetPlaceInfoEvt: its result, or the exception that kept it from being done.
 */
public class GetPlaceInfoRepEvt extends ModuleEvt {

	public GetPlaceInfoRepEvt() {
		super(null);
	}

	public GetPlaceInfoRepEvt(Module module) {
		super(module);
	}

	public GetPlaceInfoRepEvt(Module module, PlaceInfo placeInfo) {
		super(module);
		_placeInfo = placeInfo;
	}

	public GetPlaceInfoRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	/** The place. */
	public PlaceInfo _placeInfo;
}

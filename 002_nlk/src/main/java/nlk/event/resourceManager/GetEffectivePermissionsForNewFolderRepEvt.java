package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.EffectivePermissions;

/**
  The reply to a GetEffectivePermissionsForNewFolderEvt: its result, or the exception that kept it from being done.
 */
public class GetEffectivePermissionsForNewFolderRepEvt extends ModuleEvt {

	public GetEffectivePermissionsForNewFolderRepEvt() {
		super(null);
	}

	public GetEffectivePermissionsForNewFolderRepEvt(Module module) {
		super(module);
	}

	public GetEffectivePermissionsForNewFolderRepEvt(Module module, EffectivePermissions effectivePermissions) {
		super(module);
		_effectivePermissions = effectivePermissions;
	}

	public GetEffectivePermissionsForNewFolderRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	public EffectivePermissions _effectivePermissions;
	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
}

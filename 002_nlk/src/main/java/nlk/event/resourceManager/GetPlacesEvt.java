package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

/**
  This event is posted to ask for: get places.
 */
public class GetPlacesEvt extends ModuleEvt {

	public GetPlacesEvt() {
		super(null);
	}

	public GetPlacesEvt(Module module) {
		super(module);
	}

	public GetPlacesEvt(Module module, String account, String password, ProgressReporter progressReporter) {
		super(module);
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}

	/** The account used to access the folder. */
	public String _account;
	/** The password of that account. */
	public String _password;
	/** The object that reports the progress, or null. */
	public ProgressReporter _progressReporter;
}

package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.cmapSrvLoc.ServerInfo;

/**
  This event is posted to ask for: get place info.
 */
public class GetPlaceInfoEvt extends ModuleEvt {

	public GetPlaceInfoEvt() {
		super(null);
	}

	public GetPlaceInfoEvt(Module module) {
		super(module);
	}

	public GetPlaceInfoEvt(Module module, ServerInfo serverInfo, String account, String password, ProgressReporter progressReporter) {
		super(module);
		_serverInfo = serverInfo;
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
	/** The server. */
	public ServerInfo _serverInfo;
}

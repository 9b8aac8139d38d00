package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Hashtable;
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

	public Object getTrans(Object key) { return _trans.get(key); }

	/** Values kept with this event in this process only; they are not serialized. */
	private transient Hashtable _trans = new Hashtable();

	public String _account;
	public String _password;
	public ProgressReporter _progressReporter;
	public ServerInfo _serverInfo;
}

/*
 * Adds the network proxy configuration to the host Core as a Module. initialize stores the Core,
 * and getFromCore reads the CMapSettings from it and builds the static ProxyManager. initCompleted
 * then posts an event carrying a ProxyPanel, which reads those settings and the ProxyManager,
 * waits for one reply, and fetches the ServerListManager. So initialize must run before
 * getFromCore, and getFromCore before initCompleted. Most other lifecycle hooks do nothing, and
 * refreshAll depends on initCompleted having stored the server list manager.
 */
package nlk.netConfig;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.cyverix.net.proxy.ProxyManager;

import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;
import nlk.serverManager.ServerListManager;
import nlk.util.CMapSettings;

/**
 * @see Module
 */
public class NetConfigMod implements Module {

	private Core _core;
	private Module _thisModule = this;
	private String _authorAddress;
	private String _description;
	private String _version;
	private String _name = "Network Configuration Module";
	private CMapSettings _cmapSettings;
	private I18N _i18N;
	
	/**
	 * Static and protected so ProxyPanel, in the same package, reaches it through the module; all
	 * instances share it, and each getFromCore call replaces it.
	 */
	protected static ProxyManager _proxyManager;
	private static ServerListManager _serverListManager;
	
	public NetConfigMod() {
		_authorAddress = "author@netconfig.example";
		_description = "This module manages the advanced network " +
			"settings for CmapTools.";
		_version = "1.0";
		_i18N = new I18N("nlk.netConfig.encodings.NetConfigMod");
	}
	
	public void addDSInstances() throws Exception {
		//Not used at this time
	}

	public void addEvtHandlers() throws Exception {
		// Not used at this time
	}

	public void addMenus() throws Exception {
		// Not used at this time
	}

	public void finalCleanup() {
		//Not used at this time
	}

	public String getAuthorAddress() {
		return _authorAddress;
	}

	public String getDescription() {
		return _description;
	}

	public void getFromCore() throws Exception {
		_cmapSettings = (CMapSettings) _core.getAppSettings();
		
		// A named exception here stops module setup before ProxyManager.init could receive null
		// settings.
		if (_cmapSettings == null)
			throw new NullPointerException("CMapSettings");
		
		_proxyManager = ProxyManager.init(_cmapSettings);
	}

	public String getName() {
		return _name;
	}

	public String getVersion() {
		return _version;
	}

	public void initCompleted() {
		// Prepare event to add a panel to the profile dialog
		AddProfilePanelEvt addProfilePanelEvt = 
			new AddProfilePanelEvt(_thisModule, 
				new ProxyPanel(_thisModule, _cmapSettings), 
				_i18N.getString("proxyTabTtl"), 
				0); 
		
		try {
			// The synchronizer posts the panel event and collects one AddProfilePanelRepEvt reply,
			// within the timeout set below.
			EventSynchronizer syncer = new EventSynchronizer (_core, _thisModule);
			syncer.addEventToPost(addProfilePanelEvt);
			syncer.addExpectedReplyEvent(new AddProfilePanelRepEvt());
			syncer.setNrExpectedReplies (1);
			syncer.setTimeout(10);
			syncer.go(0L, 17);
			AddProfilePanelRepEvt evt = (AddProfilePanelRepEvt)
										syncer.getReplyEvent();
				
			// A missing reply becomes an exception so that the catch below logs it, like any other
			// failure of this exchange.
			if (evt == null)
				throw new NullPointerException("AddProfilePanelRepEvt:ProxyPanel");
				
			// An error carried back in the reply is only printed, and initialization goes on.
			if (evt._xcp != null)
				evt._xcp.printStackTrace();
		}
		catch (Exception x) {
			// Failures are printed and swallowed, so the server list manager below is still
			// fetched even if the panel could not be added.
			x.printStackTrace();
		}
		
		// Get the server list manager.
		try {
			_serverListManager = ServerListManager.getInstance();
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initialize(Core core) throws Exception {
		this._core = core;
	}

	public boolean okToTerminate() {
		return true;
	}

	public void preliminaryCleanup() throws Exception {
		//Not used at this time
	}

	public void registerDSTypes() throws Exception {
		//Not used at this time		
	}

	public void registerPopupTypes() throws Exception {
		//Not used at this time
	}
	
	/**
	 * Requires initCompleted to have stored _serverListManager; while the field is null this call
	 * throws NullPointerException.
	 */
	public void refreshAll () {
		_serverListManager.refreshAll ();
	}

}

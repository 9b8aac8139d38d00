package nlk.placeManager;

import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.ServerId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.event.placeManager.ChangeRootDirectoryRepEvt;
import nlk.event.placeManager.ScopeChangedEvt;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.placeManager.gui.LocationPanel;
import nlk.placeManager.gui.PlacesPanel;
import nlk.resio.LocalServer;
import nlk.serverManager.ServerEntry;
import nlk.serverManager.ServerEvent;
import nlk.serverManager.ServerListManager;
import nlk.serverManager.ServerListener;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/**
 *  This module register itself as a calback to get notifications about Places.
 */
public class PlaceManagerMod implements Module, ServerListener {
    /**
     * the name of the CMapsv3 services which gets searched
     */
    public final static String CMAPV3_SERVICE_TYPE = "cmapV3";

    /**
      * If not set differently this is the number of milliseconds between two
      * serverStatus updates
      */
    public final static int STATUS_PERIOD = 15 * 60 * 1000;

    /**
      * If not set differently this is the number of milliseconds between two
      * server position updates
      */
    public final static int LOCATION_PERIOD = 30 * 60 * 1000;

    /**
     * the key in the CMapSettings for the location update period
     */
    public final static String LOCATION_PERIOD_KEY = "nlk.placeManager.locationPeriod";

    /**
     * the key in the CMapSettings for the status update period
     */
    public final static String STATUS_PERIOD_KEY = "nlk.placeManager.statusPeriod";

    /** the manager which delivers the server notifications */
    private ServerListManager _serverListManager;

    /** the instance of the I18N resource file */
    private I18N _i18N;

    /**
     * The short name of the module.
     */
    private String _name;

    /**
     *  A short description of the module; displayed to the end user.
     */
    private String _description;

    /**
     * The version number of this module.
     */
    private String _version;

    /**
     *  The authors email address
     */
    private String _authorEmailAddress;

    /**
     * the reference to the core object
     */
    private Core _core;

    /**
     * the only instance of this class
     */
    private static PlaceManagerMod _thisModule;

    /**
     *  the application settings
     */
    private CMapSettings _cmapSettings;

    /**
     * contains all receviched ServerInfos
     */
    private ServerList _entireServerList;

    /**
     *  contains all receviched ServerEntries (as value) and their keys
     */
    private Hashtable _serverEntries;

    /**
     * contains all receviched privat ServerInfos and their keys
     */
    private Hashtable _privServers;

    /**
    * Contains the unique Id of the local server (only MyCMaps).
    */
    private ServerId _localServerId;

    /**
     *  the LocalServer instance which handles MyCmaps
     */
    private LocalServer _localServer;


    /**
     * This constructor should not be called in a normal situation. Instead 
     * the static getPlaceManager() method should be called.
     */
    public PlaceManagerMod() {
	// This stores the instance for getPlaceManager(), and each new construction overwrites it.
	_thisModule = this;
	initI18N();
        _name = "PlaceManager";
        _description = "This module register itself as a calback to get notifications about Places. " +
  	               "It's also responsible for starting the Local Server (MyCmaps).";
        _version = "2.0";
        _authorEmailAddress = "developer@mail.example";
    }


    /**
     * This method is called immediately after the module is constructed.
     * It gives the Module an opportunity to do module initializations that
     * should not be done in the constructor.
     * @param core A reference to the <a href="Core.html">Core object</a> in
     * which this module is running.  A module will typically use the core to
     * communicate with the user and retrieve or place information in the data
     * structure repository.
     */
    public void initialize(Core core) throws Exception {
        if (core == null) {
            throw (new NullPointerException("core"));
        }
        _core = core;
    }


    /**
     * This method instructs the module to register all the data structure types
     * it will use.
     */
    public void registerDSTypes() throws Exception {
       // Do nothing - we don't need to register any data structure types
    }


   /**
    * Registers any popup types that this module will access from the core.
    */
    public void registerPopupTypes() throws Exception {
       // Do nothing - we don't need to register any popup types
    }


    /**
     * This method instructs the module to add whatever menu items it wants
     * to add to the core menu.
     * @throws Exception
     */
    public void addMenus() throws Exception {
        // Do nothing - we don't need to add menu items
    }


    /**
     * This method instructs the module register whatever events it would
     * like to be informed about.
     */
    public void addEvtHandlers() throws Exception {

        //on a ChangeRootDirectoryEvt the local server gets restarted
        _core.registerForModuleEvt(_thisModule, new ChangeRootDirectoryEvt(),
	     _thisModule, "handleChangeRootDirectoryEvt", 18);
    }


    /**
     * This method instructs the module register any DSInstances it would
     * like to create.
     * @throws Exception
     */
    public void addDSInstances() throws Exception {
        // Do nothing - we don't need to add any DSInstances
    }


    /**
     *  This method gets the CMapSettings object from the core, creates the list
     *  of all known ServerInfos and the ServerManager. At last it creates a new
     * LocalServer, the MyCMaps server.
     */
    public void getFromCore() throws Exception {
        //constucts a ServerList (List of all ServerInfos)
	_entireServerList = ServerList.getServerList();

	// These tables must exist before initLocalServer(), which writes to _entireServerList. They
	// must also exist before initCompleted() registers for the callbacks that fill them.
	_serverEntries = new Hashtable();
	_privServers = new Hashtable();
        _dispatchers = new Hashtable();

        //get the CMapSettings from the core
	_cmapSettings = (CMapSettings)_core.getAppSettings();
	if (_cmapSettings == null) {
	    throw new NullPointerException("CMapSettings");
	}

	ServerListManager.init(_cmapSettings);

	// A failed local server start is only logged, so the module still loads. Code 50 exits the
	// process inside initLocalServer() and never reaches this handler.
	try {
	    initLocalServer();
	}
	catch (Exception xcp) {
	    System.out.println(_className + "Failed to init local server.");
	    xcp.printStackTrace();
	}
    }


    /**
     *  The PlacesPanel and the LocationPanel get added to the profile panels.
     * After that the PlaceManagerMod registers as a ServerListener at the
     * ServerListManager.
     */
    public void initCompleted() {

        AddProfilePanelEvt evt = new
	    AddProfilePanelEvt(_thisModule,
                               new PlacesPanel(_thisModule, _cmapSettings),
                               _i18N.getString("placesPnlTitle"),
                               0);
        try{
	    EventSynchronizer synchronizer = new EventSynchronizer(_core, _thisModule);
	    synchronizer.addEventToPost(evt);
	    synchronizer.addExpectedReplyEvent(new AddProfilePanelRepEvt());
	    synchronizer.setNrExpectedReplies(1);
	    synchronizer.setTimeout(10);
	    synchronizer.go(0, 17);

	    // Get reply events
	    AddProfilePanelRepEvt repEvt = (AddProfilePanelRepEvt)synchronizer.getReplyEvent();
	    if (repEvt == null) {
	      throw new NullPointerException(_className + " AddProfilePanelRepEvt:PlacesPanel");
	    }

	    // Print exception
	    if (repEvt._xcp != null) {
		repEvt._xcp.printStackTrace();
	    }
        }
	catch (Exception xcp){
	    xcp.printStackTrace();
        }

        //now add the LocationPanel
        evt = new AddProfilePanelEvt(_thisModule,
                                     new LocationPanel(_thisModule),
                                     _i18N.getString("locationPanelTitle"),
                                     0);

        // Each panel is added in its own try block, so a failure or timeout on the first does not
        // stop the second.
        try{
	    EventSynchronizer synchronizer = new
                         EventSynchronizer(_core, _thisModule);

	    synchronizer.addEventToPost(evt);
	    synchronizer.addExpectedReplyEvent(new AddProfilePanelRepEvt());

	    synchronizer.setNrExpectedReplies(1);
	    synchronizer.setTimeout(10);
	    synchronizer.go(0, 17);

	    // Get reply events
	    AddProfilePanelRepEvt repEvt = (AddProfilePanelRepEvt) synchronizer.getReplyEvent();
	    if (repEvt == null) {
		throw new NullPointerException(_className + " AddProfilePanelRepEvt:DAPanel");
	    }

	    // Print exception
	    if (repEvt._xcp != null) {
		repEvt._xcp.printStackTrace();
	    }
        }
	catch (Exception xcp){
	    xcp.printStackTrace();
	}

        try {
            // _serverListManager is set only here, so refresh(), setScope() and the other methods
            // that use it throw NullPointerException until initCompleted() has run. Registration
            // for callbacks comes after both panels have been added.
            _serverListManager = ServerListManager.getInstance();
	    registerForCallbacks(getLocationPeriod(), getStatusPeriod());
        }
	catch (Exception xcp) {
	    xcp.printStackTrace();
	}
    }


    /**
     * This method returns the name of the module for display to the end user.
     *
     * @return The name of the module. (package name and class name could be a good name)
     */
    public String getName() {
        return _name;
    }


    /**
     * This method returns the version number of the module.
     *
     * @return A short version string.
     */
    public String getVersion() {
        return _version;
    }


    /**
     * This method returns a description of the module.
     *
     * @return A couple sentences describing the module.
     */
    public String getDescription() {
        return _description;
    }


    /**
     * This method gets called when the user asks to exit the program.
     * The module can prevent the user from exiting if it is in a state
     * where exit is not appropriate.
     *
     * @return
     * true if it's ok to exit.  false if exiting should be cancelled.
     */
     public boolean okToTerminate() {
        return true;
    }


    /**
     * The module should stop all activity except cleanup.
     */
    public void preliminaryCleanup() throws Exception {
        // Do nothing
    }


    /**
     * Perform all final cleanup and make sure that all memory has been released.
     */
    public void finalCleanup() {
        // Do nothing
    }


    /**
     * This method returns the (internet) email address of the module's author.
     * This is used to provide assistance to the user.
     *
     * @return A String representing the author's email address.
     */
     public String getAuthorAddress() {
        return _authorEmailAddress;
    }


    /**
     * Restarts the local server and posts a ChangeRootDirectoryRepEvt, which
     * carries the exception if the restart failed.
     */
    public void handleChangeRootDirectoryEvt(ChangeRootDirectoryEvt e) {
	try {
 	    ChangeRootDirectoryRepEvt repEvt = new ChangeRootDirectoryRepEvt(_thisModule);
	    // A ResioXcp is caught here so it can travel in the reply. The reply is posted whether or
	    // not the restart worked, except for code 50, which ends the process first.
	    try {
		initLocalServer();
	    }
	    catch (ResioXcp xcp) {
		repEvt._exception = xcp;
	    }

            _core.postModuleEvt(repEvt);
	}
	catch (Exception xcp) {
	    xcp.printStackTrace();
	}
    }


    /** The actor in the ServerListener Interface
     * @see ServerListener
     */
    public void handleServerEvent(ServerEvent e) {
	// Type 1 is found, 2 is changed and 3 is removed; any other type is ignored.
	switch (e._type) {
	case 1 :
	    _serverEntries.put(e._serverEntry.getKey(), e._serverEntry);
	    // Only user-added servers enter _privServers, which is where removePrivServer() looks.
	    if (e._serverEntry.getSourceInfoRef().isFoundViaUserAdded())
		_privServers.put(e._serverEntry.getKey(), e._serverEntry.getServerInfoRef());

	    postServerFound(e._serverEntry.getServerInfoRef());
	    break;

	case 2 :
	    // The old entry is removed by its own key first, because the changed entry's key may
	    // differ. Putting the new entry alone would leave the old key behind.
	    _serverEntries.remove(e._oldServerEntry.getKey());
	    _serverEntries.put(e._serverEntry.getKey(), e._serverEntry);

	    postServerUpdated(e._oldServerEntry.getServerInfoRef(),
                              e._serverEntry.getServerInfoRef());
	    break;

	case 3 :
	    _serverEntries.remove(e._serverEntry.getKey());

	    _privServers.remove(e._serverEntry.getKey());

	    postServerRemoved(e._serverEntry.getServerInfoRef());
	    break;
	}
    }


    /**
     * @return true if the pulic list of servers has to be used
     */
    public boolean isPublicVersion() {
	return ServerListManager.isPublicVersion();
    }


    /** This method creates finally the LocalServer, the MyCMaps server.
      * @throws ResioXcp
      */
    public void initLocalServer() throws ResioXcp {
        try {
            // The running LocalServer is shut down before a new one is built, so two instances
            // never hold a port at the same time.
            if (_localServer != null) {
                _localServer.shutdown();
            }

	    _localServer = new LocalServer(_cmapSettings);
	    int port = _localServer.getPort();
	    System.out.println("##================================================\n" +
			       "## LocalServer started on port: " + port + "\n" +
			       "##================================================");
	    _localServerId = new ServerId(_localServer.getServerId().toString());
	    ServerInfo si = new ServerInfo("My CMaps",  //for getServerName()
                                           "My CMaps",  //for getTechnicalName()
                                           "localhost", //for getHostName()
                                           "127.0.0.1", //for getIPAddress()
                                           port,        //for getPort()
                                           _localServerId.toString(),
                                           _localServer.getNamesOfAllServices(),
                                           CMAPV3_SERVICE_TYPE);
            _entireServerList.put(new ServerId(si.getServerId()), si, true);

            //start project manager webservice.
	    _localServer.startProjectManager();
        }
        catch (ResioXcp xcp) {
            //set the current entire serverlist to empty
            _entireServerList.put(null, null, true);
            if (xcp.getCode() == 50) { //can not start the server
                System.out.println(xcp.getErrorMsg());
                xcp.printStackTrace();
                System.exit(1);
            }
            else
                throw xcp;
        }
    }


    /**
     * returns this class instance (singleton)
     * @return PlaceManagerMod
     * @throws Exception
     */
    public static PlaceManagerMod getPlaceManager() throws Exception {
        // This is set only once a PlaceManagerMod has been constructed, and a later construction
        // replaces the stored instance.
        if (_thisModule == null) {
	    throw (new NullPointerException("PlaceManagerMod::_thisModule"));
        }
        return _thisModule;
    }


    /**
    * Asks the ServerListManager to refresh the CMapsv3 servers
    */
    public void refresh() {
	_serverListManager.refresh(CMAPV3_SERVICE_TYPE);
    }


    /** The user has the opportunity to remove from the private list a selected server
      * @param  host the hostname of the Service
      * @param  port the port of the Service
      */
    public void removePrivServer(String host, String port) {
	String key = ServerInfo.createKey(host,port,CMAPV3_SERVICE_TYPE);
	// Only servers in _privServers, which holds the user-added ones, can be removed. The key must
	// be built exactly as the entry keys are.
	ServerInfo serverInfo = (ServerInfo)_privServers.get(key);
	if (serverInfo != null) {
	    _serverListManager.removeServer(serverInfo);
	}
    }


    /**
      * @param   pairs  contains all server as a key/value pair, these are places,
      * which the user entered. So getPrivList from here.
      */
    public void addPrivServers(Vector   pairs) {
	java.util.Enumeration iterator = pairs.elements();
	while (iterator.hasMoreElements()) {
	    // Each entry has the form host:port=webPort with an optional =hide, split on both ':' and
	    // '='. For "myhost:4444=8080=true" this gives host "myhost", port 4444, webPort 8080 and
	    // hide true. A missing token or a non-numeric port throws and stops the remaining entries.
	    StringTokenizer stri = new StringTokenizer((String)iterator.nextElement(),":=");
	    String host     = stri.nextToken();
	    int    port     = Integer.parseInt(stri.nextToken());
	    int    webPort  = Integer.parseInt(stri.nextToken());
	    boolean hide = false;
	    if (stri.hasMoreTokens()) {
		hide = stri.nextToken().equalsIgnoreCase("true");
	    }

	    ServerInfo serverInfo = createDummyServerInfo(host, port, webPort);
	    serverInfo.setHide(hide);
	    _serverListManager.addServer(serverInfo);
        }
    }


    /** Attaches this class as a ServerListener ot the ServerList.
     */
    protected void registerForCallbacks(long locationPeriod, long statusPeriod) {
	_serverListManager.addServerListener(CMAPV3_SERVICE_TYPE, this, locationPeriod, statusPeriod);
    }


    /**
     * returns I18N instance for this object
     * @return I18N - the instance of the I18N resource file
     */
    public I18N getI18N() {
        return _i18N;
    }


    /**
     * returns reference to the core
     * @return Core - returns reference to the core
     */
    public Core getCore() {
        return _core;
    }


    /**
     * This method is used to retrieve Dts ServerInfo objects.
     * @param host Hostname of CMapsServer
     * @param port Port where the CMapsServer is listening
     * @return the requested ServerInfo if it has been found, otherwise null
     */
    public ServerInfo getServerInfo(String host, String port){
	String key = ServerInfo.createKey(host, port, CMAPV3_SERVICE_TYPE);
	ServerEntry entry = (ServerEntry)_serverEntries.get(key);
        if (entry != null) {
            return entry.getServerInfoRef();
        }
	return null;
    }


    /**
     * @return  all public servers as a Vector of ServerInfo objects.
     */
    public Vector getPublList() {
	Vector list = new Vector();
	for (Enumeration iterator = _serverEntries.elements();
	     iterator.hasMoreElements(); ) {
	    ServerEntry entry = (ServerEntry) iterator.nextElement();
	    // The public and private lists split _serverEntries by isFoundViaUserAdded(), so each
	    // entry appears in exactly one of them.
	    if (entry.getSourceInfoRef().isFoundViaUserAdded() == false)
		list.add(entry.getServerInfoRef());
	}

	return list;
    }


    /**
     * @return all private servers as a Vector of ServerInfo objects.
     */
    public Vector getPrivList() {
        Vector list = new Vector();
	for (Enumeration iterator = _serverEntries.elements();
	     iterator.hasMoreElements(); ) {
	    ServerEntry entry = (ServerEntry)iterator.nextElement();
	    if (entry.getSourceInfoRef().isFoundViaUserAdded() == true)
		list.add(entry.getServerInfoRef());
	}

	return list;
    }


    /**
     * Set the hide status, defined in the serverInfo, for all sources.
     * @param   serverI - Client has it too and can set its hide status.
     * @param   hide    - hide status is true or false
     */
    public void setServerHiddenStatus(ServerInfo serverI, boolean hide) {
	ServerEntry entry = (ServerEntry)_serverEntries.get(serverI.getKey());
	// A server not in _serverEntries is ignored.
	if (entry != null) {
	    _serverListManager.setHiddenStatus(CMAPV3_SERVICE_TYPE, entry, hide);
	}
    }


    /**
     * Sets the users current scope. If it differs from the old scope a
     * ScopeChangedEvt is posted.
     * @param scope The new scope of the user
     */
    public void setScope(String scope) {
	String oldScope = _serverListManager.getScopeList();
	// getScopeList() must not return null here. The event carries both scopes and is posted only
	// on a real change.
	if (!(oldScope.equals(scope))) {
	    _serverListManager.setScopeList(scope);
	    try{
		ScopeChangedEvt evt = new ScopeChangedEvt(this, oldScope, scope);
		_core.postModuleEvt(evt);
	    }
	    catch(Exception xcp){
		xcp.printStackTrace();
	    }
	}
    }


    /**
     * get the current scope
     * @return the currnet scope
     */
    public String getScope() {
	return _serverListManager.getScopeList();
    }


    /**
     * get the default scope
     */
    public String getDefaultScope() {
	return _serverListManager.getDefaultScopeList();
    }


    /**
     * Saves the new list of default DTS.
     * @param newList The new list of default DTS
     */
    public void setDSList(Vector newList) {
	boolean hasChanged = false;
	Vector oldList = (Vector)getDSList().clone();
	if (oldList.size() != newList.size())
	    hasChanged = true;

	// The list counts as unchanged when the sizes match and every new entry is in the old list. A
	// reordering alone is therefore not saved, and [a, b] replaced by [a, a] also counts as
	// unchanged.
	for (int i=0; i<newList.size() && !hasChanged; i++) {
	    if (!(oldList.contains((String)newList.get(i))))
		hasChanged = true;
	}

	if (hasChanged) {
	    // Entries are joined with commas, so ["h1:427", "h2:427"] becomes "h1:427,h2:427", which
	    // parseDSList() splits back.
	    StringBuffer sb = new StringBuffer();
	    Enumeration iterator = newList.elements();
	    while (iterator.hasMoreElements()) {
                sb.append((String)iterator.nextElement());
                if (iterator.hasMoreElements()) {
                    sb.append(",");
                }
	    }
	    _serverListManager.setDSList(sb.toString());
	}
    }


    /**
     * get the current list of dts'
     * @return the list of DTS
     */
    public Vector getDSList() {
	return parseDSList(_serverListManager.getDSList());
    }


    /**
     * get the default port
     */
    public int getDefaultDSPort() {
	return _serverListManager.getSLPPort();
    }


    /**
     * get the default list of dts
     */
    public Vector getDefaultDSList() {
	return parseDSList(_serverListManager.getDefaultDSList());
    }


    /**
     * parse a string with a DTS list into a Vector.
     * @param dsList a String with all DTS addr.
     * @return a Vector with DTS entries.
     */
    private Vector parseDSList(String dsList) {
	Vector list = new Vector();
	// Entries may be separated by commas, spaces or both, and an empty string yields an empty
	// Vector. An entry without a port gets the default SLP port appended, so "a:427, b" becomes
	// "a:427" and "b:" followed by that port.
	StringTokenizer st = new StringTokenizer(dsList, ", ");
	while (st.hasMoreTokens()) {
	    String dts = st.nextToken();

	    String host = null;
	    StringTokenizer st1 = new StringTokenizer(dts, ":");
	    host = st1.nextToken();
	    String portStr = null;
	    if (st1.hasMoreTokens()) {
		portStr = st1.nextToken();
	    }
	    else {
		portStr = String.valueOf(getDefaultDSPort());
	    }
	    String aDTS = new String(host + ":" + portStr);
	    list.add(aDTS);
        }

	return list;
    }


    /**
     * <p>Instructs the PlaceManagerMod that the Timer Intervals should be changed.</p>
     * <p>If a period has changed, this module registers again for callbacks.</p>
     * @param   loc the time in ms between two location updates
     * @param   stat the time in ms between two status updates
     */
    public void setTimerPeriods(long loc,long stat) {
	if (_cmapSettings != null) {
	    boolean hasChanged = false;
	    // The comparison is against the effective period, which falls back to the default. Passing
	    // the default while the key is unset therefore writes nothing and does not re-register.
	    // Nothing happens at all before getFromCore() has set _cmapSettings.
	    if (loc!=getLocationPeriod()) {
                _cmapSettings.put(LOCATION_PERIOD_KEY, String.valueOf(loc));
		hasChanged = true;
	    }
	    if (stat!=getStatusPeriod()) {
                _cmapSettings.put(STATUS_PERIOD_KEY, String.valueOf(stat));
		hasChanged = true;
	    }

	    if (hasChanged) {
		registerForCallbacks(loc, stat);
	    }
	}
    }


    /**
     * Gets the current_location_period_time from global settings
     * @return   int current_location_period_time
     */
    public int getLocationPeriod() {
	if (_cmapSettings != null) {
	    String value = null;
	    int time = -1;
	    try {
		value = (String)_cmapSettings.get(LOCATION_PERIOD_KEY);
		if (value != null) {
		    time = Integer.parseInt(value);
		}
		// A missing, zero or negative setting falls back to 30 * 60 * 1000 = 1,800,000 ms. A
		// non-numeric one is reported and falls back as well.
		if (time <= 0) {
		    time = LOCATION_PERIOD;
		}
		return time;
	    }
	    catch (NumberFormatException xcp) {
		System.out.println(value + " is an invalid value for " + LOCATION_PERIOD_KEY);
	    }
	}

	return LOCATION_PERIOD;
    }


    /**
     * Gets the current_status_period_time from global settings
     * @return   int current_status_period_time
     */
    public int getStatusPeriod() {
	if (_cmapSettings != null) {
	    String value = null;
	    int time = -1;
	    try {
		value = (String)_cmapSettings.get(STATUS_PERIOD_KEY);
		if (value != null) {
		    time = Integer.parseInt(value);
		}
		// This uses the same fallback as the location period, with a default of 15 * 60 * 1000 =
		// 900,000 ms.
		if (time <= 0) {
		    time = STATUS_PERIOD;
		}
		return time;
	    }
	    catch (NumberFormatException xcp) {
		System.out.println(value + " is an invalid value for " + STATUS_PERIOD_KEY);
	    }
	}

	return STATUS_PERIOD;
    }


    /** Creates a new ServerFoundEvt and starts it, asynchronously.
     * @param   serverInfo - describes a CMapsServer
     */
    private void postServerFound(ServerInfo serverInfo) {
	ServerFoundEvt evt = new ServerFoundEvt(_thisModule, CMAPV3_SERVICE_TYPE, "", serverInfo);
        ServerId id = new ServerId(serverInfo.getServerId());
        // One dispatcher thread per server id keeps the found, changed and removed events of a
        // server in order, while different servers proceed independently. A found event for an id
        // that already has a dispatcher is dropped. Looking up with a new ServerId works only if
        // ServerId compares by value.
        if (_dispatchers.get(id) == null) {
            EventDispatcher eventDispatcher = new EventDispatcher(this, new FIFOQueue(10));
            _dispatchers.put(id, eventDispatcher);
            eventDispatcher.dispatchEvent(evt);//first event
        }
    }


    /** Creates a new ServerRemovedEvt and starts it, asynchronously.
     * @param   serverInfo - describes a CMapsServer
     */
    private void postServerRemoved(ServerInfo serverInfo) {
	ServerRemovedEvt evt = new ServerRemovedEvt(_thisModule, CMAPV3_SERVICE_TYPE, "", serverInfo);
	ServerId id = new ServerId(serverInfo.getServerId());

        //first remove the FIFO queue and dispatcher Thread from the cue
        EventDispatcher eventDispatcher = (EventDispatcher) _dispatchers.remove(id);
        if (eventDispatcher != null) {
            eventDispatcher.dispatchEvent(evt);//last event
            eventDispatcher.finishDispatcher();
        }
    }


    /** Creates a new ServerChangedEvt and starts it, asynchronously.
     * @param   oldServerInfo - describes a CMapsServer, which has been changed
     * @param   newServerInfo - describes the changed CMapsServer
     */
    private void postServerUpdated(ServerInfo oldServerInfo,
                                   ServerInfo newServerInfo) {
	ServerChangedEvt evt = new ServerChangedEvt(_thisModule,
						    CMAPV3_SERVICE_TYPE, "",
						    oldServerInfo, newServerInfo);
        ServerId id = new ServerId(newServerInfo.getServerId());

        //if the queue and the dispatcher Thread exist
        EventDispatcher eventDispatcher = (EventDispatcher) _dispatchers.get(id);
        // Changes for a server with no dispatcher are dropped; that covers a server never found
        // and one already removed.
        if (eventDispatcher != null) {
            eventDispatcher.dispatchEvent(evt);
        }
    }


    /** posts the ServerFoundEvt, ServerChangedEvt and ServerRemovedEvt and
      * manages the server list.
      */
    private void postEvent(ModuleEvt e) throws Exception {
	// This runs on a dispatcher thread. The core sees an event only if it agrees with
	// _entireServerList: found only for a new id, changed only for a known id, removed only for an
	// id that was actually in the list.
	if (e instanceof ServerFoundEvt) {
	    ServerFoundEvt evt = (ServerFoundEvt)e;
	    ServerId id = new ServerId(evt._serverInfo.getServerId());
	    if (!_entireServerList.containsKey(id)) {
		_entireServerList.put(id, evt._serverInfo, false);
                _core.postModuleEvt(evt);
	    }
	}
	else if (e instanceof ServerChangedEvt) {
	    ServerChangedEvt evt = (ServerChangedEvt)e;
	    ServerId id = new ServerId(evt._newServerInfo.getServerId());
	    if (_entireServerList.containsKey(id)) { //ask only for serverId
		_entireServerList.put(id, evt._newServerInfo, false);
                _core.postModuleEvt(evt);
	    }
	}
	else if (e instanceof ServerRemovedEvt) {
	    ServerRemovedEvt evt = (ServerRemovedEvt)e;
	    ServerId id = new ServerId(evt._serverInfo.getServerId());
	    if (_entireServerList.remove(id) != null) {
                _core.postModuleEvt(evt);
	    }
	}
    }


    /**
     * creates a ServerInfo for a server entered by the user
     * @param   host
     * @param   port
     * @param   webPort
     * @return the created ServerInfo-Object
     */
    private ServerInfo createDummyServerInfo(String host, int port, int webPort) {
        Hashtable directoryProperties = new Hashtable();
        directoryProperties.put("webserverPortNumber", String.valueOf(webPort));
        // A user-entered server gets a new ServerId on every call, and its web port is carried
        // only in the directory properties.
        ServerInfo si = new ServerInfo(host, host, host, host, port,
				       new ServerId().toString(), new Vector(), CMAPV3_SERVICE_TYPE, directoryProperties);
	return si;
    }


    /**
     * initilaises the instance variable _i18N
     */
    private void initI18N() {
        if (_i18N == null) {
          _i18N = new I18N("nlk.placeManager.encodings.PlaceManagerMod");
        }
    }



    /*** internal classes ***/



    /**
     * simple implementation of a FIFO Queue with support of threads,
     * which are sleeping, when the queue is empty
     */
    class FIFOQueue {
        /** the internal queue */
        private Object[] _queue;
        /*  the size of the queue */
        private int _capacity;
        /** the rear end of the queue */
        private int _head;
        /** the front of the queue */
        private int _tail;
        /** the current number of elements in the queue */
        private int _size;

        /**
          * creates a thread safe blocking FIFO queue with
          * the given capacity
          * @param capacity the size of the queue
          */
        public FIFOQueue(int capacity) {
            // A capacity of zero or less is raised to 1, which keeps the modulo arithmetic from
            // dividing by zero.
            _capacity = capacity > 0 ? capacity : 1;
            _queue = new Object[_capacity];
            _head = 0;
            _tail = 0;
            _size = 0;
        }

        /** appends one object at the rear end of the queue.
          * if the queue already contains its capacity limit,
          * the calling thread gets blocked, until the queue
          * has some free space to add the new element.
          * @param obj the Object to add.
          */
        public synchronized void add(Object obj) throws InterruptedException {
            while (isFull()) {
                wait();
            }
            // _head is the write index and _tail the read index, and both wrap modulo _capacity.
            // With capacity 10 and _head at 9, the next add writes slot 9 and sets _head to 0.
            _queue[_head] = obj;
            _head = (_head + 1) % _capacity;
            _size++;

            // Producers waiting in add() and consumers waiting in remove() share this one monitor.
            // A single notify could wake a thread of the same kind and leave the other kind
            // waiting, so every waiter is woken instead.
            notifyAll();
        }

        /** removes one object from the front of the queue and returnes it.
          * if the queue contains no element,
          * the calling thread gets blocked, until the queue
          * has some new elements to remove.
          * @return the Object on the front of the queue
          */
        public synchronized Object remove() throws InterruptedException {
            while (isEmpty()) {
                // An empty queue throws only after finishQueue() has been called. Items still
                // queued are always handed out first, so finishing drains the queue rather than
                // discarding it.
                if (_interrupted == false) {
                    wait();
                }
                else {
                    throw new InterruptedException();
                }
            }
            Object tmp = _queue[_tail];
            // Clearing the slot drops the queue's reference, so a delivered event is not held
            // until the slot is overwritten.
            _queue[_tail] = null;
            _tail = (_tail + 1) % _capacity;
            _size--;

            notifyAll();
            return tmp;
        }

        /** is the queue empty ?
          * @return true if there are no element, else you get false.
          */
        public synchronized boolean isEmpty() {
            return _size == 0;
        }

        /** is the queue full, that is it contains it capacity limit ?
          * @return true if the queue is full, else you get false
          */
        public synchronized boolean isFull() {
            return _size == _capacity;
        }

        /** stops the queue and throws an InterruptedException
          * to all threads, which waits in the remove() method,
          * because the queue is empty.
          */
        public synchronized void finishQueue() {
            // Every thread waiting in remove() is woken so it can see the flag and stop once the
            // queue is empty.
            _interrupted = true;
            notifyAll();
        }

        /** true, if the finishQueue() method is called */
        private boolean _interrupted = false;
    }


    /**
     * dispatches events asynchronously to the core
     * @see Thread
     */
    static class EventDispatcher extends Thread {
        private FIFOQueue _queue;
        private boolean   _continue;
        private final PlaceManagerMod placeManager;

        /**
         * starts the dispatcher thread
         * @param queue the queue for asynchronous will be passed,
         *              the events are implicit.
         */
        public EventDispatcher(PlaceManagerMod placeManager, FIFOQueue queue) {
            this.placeManager = placeManager;
            _queue = queue;
            _continue = true;
            // _counter is shared by all dispatchers and is used only for thread names.
            this.setName("PMM_EventDispatcher_" + (_counter++));
            // The thread starts in the constructor, so it may already be waiting in remove()
            // before dispatchEvent() is first called.
            start();
        }

        /**
         * the main method, which runs in its own thread.
         */
        public void run() {
            try {
                Object obj;
                // The loop keeps running after finishDispatcher() while events remain, so a
                // ServerRemovedEvt queued just before finishing is still delivered. Once the queue
                // is empty and finished, remove() throws InterruptedException, which ends the
                // thread.
                while ((!_queue.isEmpty()) || _continue) {
                    obj = _queue.remove();
                    try {
                        ModuleEvt evt = (ModuleEvt)obj;
                        placeManager.postEvent(evt);
                    }
                    catch (Exception xcp) {
                        xcp.printStackTrace();
                    }
                }
            }
            catch (InterruptedException xcp) {
                //thread is normaly terminated
            }
        }

        /**
         * dispatches a ModuleEvt to the core.
         * @param evt the ModuleEvt which the core will get asynchronously.
         */
        public void dispatchEvent(ModuleEvt evt) {
            try {
                // This call blocks while the queue holds 10 events, so the thread delivering
                // server callbacks waits until this dispatcher catches up.
                _queue.add(evt);
            }
            catch (Exception xcp) {
                xcp.printStackTrace();
            }
        }

        /**
         * used to terminate the thread.
         */
        public void finishDispatcher() {
            _continue = false;
            _queue.finishQueue();
        }
    }


    /** classname for Debugging */
    private String _className = "PlaceManagerMod";

    /**
     * lists all running dispatchers in a Hashtabe.
     * Removes the dispatcher, if it's no longer necessary
     */
    private Hashtable _dispatchers;

    /** counter for thread naming */
    private static int _counter = 0;
}

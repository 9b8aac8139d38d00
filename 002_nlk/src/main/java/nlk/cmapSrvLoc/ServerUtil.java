package nlk.cmapSrvLoc;

import edu.cyverix.net.proxy.ProxyManager;
import edu.cyverix.utils.ConfigFileHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ConnectException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import nlk.base.ServerId;
import nlk.resio.PingHelper;
import nlk.util.ServerRegistrar;

import us.quadenia.slp.SLPConfig;
import us.quadenia.slp.ScopeList;
import us.quadenia.slp.util.DALocator;

/**
 *
 *  This class provides a layer on top of the SLP API. 
 *  It has a listener list and will provide callbacks through 
 *  a callback call.  
 *  @see nlk.cmapSrvLoc.ServerLocationListener
 */
public class ServerUtil implements ServerLocationListener {

    public static final String UNKNOWN_ST      = "unknown";
    public static final String HAVENT_TRIED_ST = "havent_tried";
    public static final String TRYING_ST       = "trying";
    public static final String UP_ST           = "up";
    public static final String DOWN_ST         = "down";

    /**
     * The default amount of time in between pings of all of
     * the cached servers.
     */
    public static final int PING_DELAY = 1000*60*2;

    /**
     * The default amount of time in between SLP lookups.
     */
    public static final int SLP_DELAY = PING_DELAY * 3;

    private static final int SHORT_PING_TIMEOUT = 1000*10;
    private static final int LONG_PING_TIMEOUT  = 1000*45;

    private static final int USE_IP_ADDRESS = 1;
    private static final int USE_PACKAGE_ADDRESS = 2;
    private static final int USE_DA_ADDRESS = 3;

    /**
     * Amount of time that a saved server record is kept in the
     * servers file.
     */
    private static final long EXPIRATION_TIME = ((1000*60*60)*24)*3; //millisec*minutes*hours

    /* Number of properties to read from the file */
    private static final int NFIELDS = 11;

    /* Identifier written at the start of the servers file */
    private static final String FILE_ID = "PPL_C";

    /**
     * The debug flags are read before init, which uses _slpDisabled. Boolean.getBoolean is true
     * only for a system property equal to "true", ignoring case.
     */
    private ServerUtil() throws Exception {

        _pingDisabled = Boolean.getBoolean(DEBUG_PING_DISABLED_KEY);
        _slpDisabled = Boolean.getBoolean(DEBUG_SLP_DISABLED_KEY);
        System.out.println("nlk.cmapSrvLoc.ServerUtil:: " + 
                           "Ping is " + (_pingDisabled ? "DISABLED" : "ENABLED"));
        System.out.println("nlk.cmapSrvLoc.ServerUtil:: " + 
                            "SLP is " + (_slpDisabled ? "DISABLED" : "ENABLED"));

	init();
    }

    private void init()throws Exception {

	_slpDelay = SLP_DELAY;
	_pingDelay = PING_DELAY;

	_slpReqQ = new Vector();
        _servPingReqQ = new Vector();
	_listeners = new Hashtable();
	_listOfServers = new SUList();
	_removedServers = new Vector();
	_slpConfig = SLPConfig.getSLPConfig();
        _slpConfig.setDatagramSocketFactory(ProxyManager.getSocketFactory());
        _slpConfig.setSocketFactory(ProxyManager.getSocketFactory());

        // With SLP disabled, _locator and _protocolConfig stay null. Every path that uses _locator
        // is reached only when SLP is enabled.
        if(!_slpDisabled) {
            ServerLocationManager.initLocationManager("slp");
            _locator = ServerLocationManager.getLocator();
            _protocolConfig = ServerLocationManager.getConfig();
        }
	_retryTimer = new Timer();
	_timer = new Timer();

        // The SLP callback is registered last, after the collections and timers it reaches already
        // exist.
        if(!_slpDisabled) {
            ServerLocationManager.getCallBack().setListener(this);
        }
    }

    /* singleton instance */
    private static ServerUtil _instance = null;

    /**
     *  Get the only instance of the class. The object isn't previously 
     *  initialized. 
     */
    public static synchronized ServerUtil getInstance()throws Exception {
	// Synchronized so that concurrent first calls create only one instance.
	if (_instance == null) {
	    _instance = new ServerUtil();
	}
	return _instance;
    }

    /**
     * BUILD_VERSION is fixed at INTERNAL_VERSION, so only isInternalVersion returns true.
     */
    public static boolean isPublicVersion() {
	return (BUILD_VERSION == PUBLIC_VERSION);
    }

    public static boolean isCommercialVersion() {
	return (BUILD_VERSION == COMMERCIAL_VERSION);
    }

    public static boolean isInternalVersion() {
	return (BUILD_VERSION == INTERNAL_VERSION);
    }

    /**
     *  Add a listener to the list of listeners. 
     *  @param listener A listener of callbacks from the class. 
     *  @see nlk.cmapSrvLoc.ServerListener
     */
    public void addListener(ServerListener listener){

	// The listener is both key and value. Adding it twice keeps one entry, and Hashtable rejects a
	// null listener.
	_listeners.put(listener, listener);
    }

    /**
     *  Remove this listener from the list of listeners. 
     *  @param listener The listener that should be removed 
     *                  from the list of listeners.
     *  @see nlk.cmapSrvLoc.ServerListener
     */
    public void removeListener(ServerListener listener){

	if(_listeners.containsKey(listener)) {

	    _listeners.remove(listener);
	}
    }

    /**
     * Start the refresh timer which rereads the list of servers every 6 
     * minutes by default.
     */
    public void restartSlpTimer() {

        if (!_slpDisabled){
            setSlpTimerTask();
            _timer.cancel();
            _timer = new Timer();
            // The first lookup runs at once, then every _slpDelay ms, 360,000 by default.
            _timer.scheduleAtFixedRate(_slptt, 0, _slpDelay);
        }
    }
  
    /**
     * Stop the refresh timer.
     */
    public void stopSlpTimer() {
	// This cancels the whole Timer, not just the SLP task. A java.util.Timer accepts no new tasks
	// after cancel.
	_timer.cancel();
    }

    /**
     * Set the amount of time between SLP lookups.  Default is
     * six minutes.
     */
    public void setSlpTimerDelay(int delay) {
	_slpDelay = delay;
    }

    /**
     * Set the amount of time between pings of all server.  Default is
     * two minutes.
     */
    public void setPingTimerDelay(int delay) {
	_pingDelay = delay;
    }

    /**
     * Start the retry timer which retries failed servers every 2 
     * minutes by default.
     */
    public void restartPingTimer() {

        if (!_pingDisabled){
            setPingTimerTask();
            _retryTimer.cancel();
            _retryTimer = new Timer();
            _retryTimer.scheduleAtFixedRate(_pingtt, 0, _pingDelay);
        }
    }

    /**
     * Stop the retry timer.
     */
    public void stopPingTimer() {
	_retryTimer.cancel();
    }
    
    /**
     * The previous task is cancelled first so a restart does not leave two SLP tasks running.
     */
    private void setSlpTimerTask() {
        if (_slptt != null) {
            _slptt.cancel();
        }
        _slptt = new SlpTimerTask(this);
    }
    
    private void setPingTimerTask() {
        if (_pingtt != null) {
            _pingtt.cancel();
        }
        _pingtt = new PingTimerTask(this);
    }

    /**
     *
     *  Returns an Enumeration of all the services of the specified  
     *  service type. All the services will be returned even if they 
     *  are repeated, but different copies of the same object.  
     *  @param serviceType The service type of the services that should be 
     *                     find by SLP. 
     *  VERY IMPORTANT: This method will *limit* the scopes to the 
     *                  current scope which servers will be found in. 
     */
    public Enumeration getListOfServers(String serviceType)throws Exception {

        Enumeration en = null;
	
        if(!_slpDisabled) {
            Vector scopes = toVector(getScope());
            en = _locator.getListOfServers(serviceType, scopes);
        }
	else {
	    en = new Vector().elements();
	}
	return en;
    }

    /**
     * Create a list for the service type s.
     * @param s The service type of the services.
     */
    public boolean createList(String s){
	return _listOfServers.createList(s);
    }

    /**
     *  Returns an Enumeration with all the services of the specified 
     *  service type that were previously found in SLP. The objects returned 
     *  by this method are the returned from the cache of servers. 
     */
    public Enumeration getCachedListOfServers(String serviceType) {

	Enumeration en1 = _listOfServers.getList(serviceType).elements();
	Enumeration en2 = _listOfServers.getPrivList(serviceType).elements();

	Vector vec = new Vector();

	// Alternates public and private entries while both last. For public {a, b, c} and private {x}
	// the order is a, x, b, c.
	while(en1.hasMoreElements() || en2.hasMoreElements()) {

	    if(en1.hasMoreElements()) vec.addElement(en1.nextElement());
	    if(en2.hasMoreElements()) vec.addElement(en2.nextElement());
	}
	return vec.elements();
    }

    /**
     *  Returns an Enumeration with all the public services of the specified 
     *  service type that were previously found in SLP. The objects returned 
     *  by this method are the returned from the cache of servers. 
     */
    public Enumeration getCachedListOfPublServers(String serviceType) {
	return _listOfServers.getList(serviceType).elements();
    }

    /**
     *  Returns an Enumeration with all the private services of the specified 
     *  service type that were previously found in SLP. The objects returned 
     *  by this method are the returned from the cache of servers. 
     */
    public Enumeration getCachedListOfPrivateServers(String serviceType) {
	return _listOfServers.getPrivList(serviceType).elements();
    }

    /**
     *  This will start both the SLP polling timer and the cached server ping timer.
     */
    public void refresh() {
        // With pings disabled, one round of pings still starts at once on background threads,
        // without a repeating timer.
        restartSlpTimer();
        if (_pingDisabled){
            pingServersAgain();
            pingPrivateServersAgain();
        }
        else {
            restartPingTimer();
        }
    }

    /**
     *  The main handleCallback method of the class. All the info that is coming 
     *  from lower layers is passed to the listener in a <b>ServerCallback</b> 
     *  object. This method calls the handleCallback method of the listeners. 
     *
     */
    public void handleSLPCallback(Hashtable serverList) {

	notifyAllListeners( new ServerCallback( "slp", serverList));
    }

    /**
     * This method loads the list of servers given a file name for 
     * <code>serviceType</code>.
     * 
     * @param filename Name of the file to read from.
     * @param serviceType The service type of the servers to be read.
     * @param scope The scope of the servers to be read.
     * @param notify A flag to indicate if the listeners should be 
     *               notified from each server read from the file.
     * @return A Vector object containing the servers read from disk.
     */
    public Vector loadListOfServersFromFile(String filename, String serviceType, String scope, boolean notify) {

        Vector servers = new Vector();
	try {
            // Only the servers are kept, not the timestamps. Any failure is logged and gives an
            // empty or partly filled vector.
            servers = getListOfServersFromFile(filename, serviceType, scope)[0];

            if (notify) {
                notifyForServers(serviceType, servers.elements());
            }
	}
        catch (Exception ex) {
	    System.out.println(_className + " The list of places couldn't be loaded.");
        }

	return servers;
    }

    /**
     * File layout: a header line holding FILE_ID and the scope, then a blank line. After that,
     * each record is NFIELDS lines, a timestamp line in milliseconds and a blank line. Returns two
     * parallel vectors {servers, timestamps}. A missing file gives two empty vectors.
     */
    protected synchronized Vector[] getListOfServersFromFile(String filename, String serviceType, String scope) {

	Vector serverInfoVector = new Vector();
	Vector timesVector = new Vector();
	Vector [] vs = {new Vector(), new Vector()};

	File f = new File( filename);
	if ( !f.exists()) {
	    System.out.println(_className + " File " + filename + " not found.");
	    return vs;
	}

	BufferedReader in = null;
	try {
	    System.out.println(_className + " Loading list of servers from "+f.getCanonicalPath());

	    boolean recover = false;
	    in = new BufferedReader( new FileReader( f));
	    String fid = in.readLine();
	    if (fid == null || !fid.startsWith(FILE_ID)){
	      recover = true;
	    }
	    String line = in.readLine();
	    if (line == null){
		recover = true;
	    }
	    // With the header "PPL_C cmapdp,public" the file scope is "cmapdp,public".
	    String fileScope = fid.substring(FILE_ID.length(),fid.length()).trim();
	    // a file saved for other scopes is discarded
	    if (!vectorAreEquals((new ScopeList(fileScope)).getScopeVector(), (new ScopeList(scope)).getScopeVector())){
		recover = true;
		in.close();
		f.delete();
	    }

	    String lineBreak = System.getProperty("line.separator");
	    String strProperty = null;
	    // Reading stops at the first short record, empty field line or missing separator line. A
	    // partial last record yields fewer than NFIELDS tokens, so conversion returns null and the
	    // record is dropped.
	    while( !recover) {

		strProperty = "";
		//read new property;
		for (int i=0;i<NFIELDS;i++){
		    line = in.readLine();
		    if (line == null || line.length() == 0){
			recover = true;
			break;
		    }
		    // Each field is prefixed with the line separator. StringTokenizer skips empty tokens,
		    // so the leading separator adds no token.
		    strProperty += (lineBreak + line);
		}
		String timeInMillis = in.readLine();
		line = in.readLine(); //blank line

		if (line == null){
		    recover = true;
		}
		ServerInfo sInfo = null;
		try {
		    sInfo = sInfoStringToServerInfo(strProperty,lineBreak);
		    // The server and its timestamp are added together, which keeps the two vectors aligned
		    // index by index.
		    if (sInfo != null && isSharingScopes(sInfo,scope)){
			serverInfoVector.add(sInfo);
			timesVector.add(timeInMillis);
		    }
		}
		catch (Exception ex) {
		    System.out.println(_className + " Failed to convert string in a ServerInfo object.");
		    ex.printStackTrace();
		}
	    }
	    in.close();
	}
	catch (Exception ex) {
	    System.out.println(_className + " The list of places couldn't be gotten.");
	}
	finally {
	    if (in != null) {
		try { in.close(); } catch (IOException e) { }
	    }
	}
	vs[0] = serverInfoVector;
    	vs[1] = timesVector;
	return vs;
    }

    /**
     * Field order must match sinfoToString exactly. Any field containing a separator character
     * changes the token count and makes the record null. A non-numeric port throws and the caller
     * skips the record. The text "null" in the DA or scope field means the attribute is absent.
     */
    private ServerInfo sInfoStringToServerInfo(String strServerInfo,String lineBreak) throws Exception{

        ServerInfo sInfo = null;
        StringTokenizer strTokenizer = new StringTokenizer(strServerInfo,lineBreak);
        if (strTokenizer.countTokens() == NFIELDS){
            String serverName = strTokenizer.nextToken();
            String serverId = strTokenizer.nextToken();
            String serverOrg = strTokenizer.nextToken();
            String serviceType = strTokenizer.nextToken();
            String hostName = strTokenizer.nextToken();
            String regIPAddress = strTokenizer.nextToken();
            String ipAddress = strTokenizer.nextToken();
            String daIPAddress = strTokenizer.nextToken();
            int port = Integer.parseInt(strTokenizer.nextToken());
            boolean hide = (strTokenizer.nextToken()).equalsIgnoreCase("true") ? true : false;
            String scope = strTokenizer.nextToken();
            Hashtable attri = new Hashtable();
            if (daIPAddress != null && !daIPAddress.equalsIgnoreCase("null")){
                attri.put("DAIPAddress",daIPAddress);
            }
            if (!scope.equalsIgnoreCase("null")){
                attri.put("scope",scope);
            } 
            sInfo = new ServerInfo(serverName,serverOrg,hostName,regIPAddress,port,serverId,new Vector(),serviceType,attri);
            sInfo.setHide(hide);
            sInfo.setValidIpAddr(ipAddress);
            return sInfo;
        }
        return null;
    }

    /**
     * This method saves or replaces the list of servers read from the disk with the 
     * on-memory hashtable for <code>serviceType</code>.
     * @param filename Name of the file to read from and write to.
     * @param scope The scope of the servers to be read.
     * @param refresh A flag to refresh the last-time-seen date for the servers. 
     */
    public synchronized void saveListOfServersToFile(String filename, String serviceType, String scope, boolean refresh) {

        Hashtable serversToSave = new Hashtable();
        //get servers from disk
        Vector [] vs = getListOfServersFromFile(filename, serviceType,scope);
        Vector servers = vs[0];
        Vector times = vs[1];
        //consolidate the old and new servers into a hashtable, 
        //replacing values of the old with the new ones, using the 
        //serverInfo key.
        if (times.size() == servers.size()){
            for (int i=0;i<servers.size();i++){

                ServerInfo server = (ServerInfo)servers.get(i);
                Vector v = new Vector();
                v.add(server);
                v.add(times.get(i));
                serversToSave.put(server.getKey(),v);
            }
        }
        Enumeration ennew = _listOfServers.getList(serviceType).elements();

        if (serversToSave.size() == 0) {
            while(ennew.hasMoreElements()){

                ServerInfo newserver = (ServerInfo)ennew.nextElement();
                Vector v = new Vector();
                v.add(newserver);
                v.add(String.valueOf(System.currentTimeMillis()));
                serversToSave.put(newserver.getKey(),v);
            }
        }
        else {
            while(ennew.hasMoreElements()){
                
                ServerInfo newserver = (ServerInfo)ennew.nextElement();
                Vector v = null;
                if(serversToSave.containsKey(newserver.getKey())){
                    ((ServerInfo)((Vector)serversToSave.get(newserver.getKey())).get(0)).setHide(newserver.isHidden());
                    if (refresh && !newserver.getStatus().equalsIgnoreCase(ServerUtil.DOWN_ST)){
                        v = new Vector();
                        v.add(newserver);
                        v.add(String.valueOf(System.currentTimeMillis()));
                    }
                }
                else {
                    v = new Vector();
                    v.add(newserver);
                    v.add(String.valueOf(System.currentTimeMillis()));
                }
                if (v != null){
                    serversToSave.put(newserver.getKey(),v);
                }
            }
        }

        ennew = serversToSave.elements();

	File f = new File( filename);
        BufferedWriter out = null;
        try{

            System.out.println(_className + " Saving list of servers in "+f.getCanonicalPath());

            out = new BufferedWriter( new FileWriter( f));
            // This header matches what getListOfServersFromFile checks, including the blank second
            // line it requires.
            out.write( FILE_ID + " " + scope);
            out.newLine();
            out.newLine();
            if( ennew.hasMoreElements()) {
                do {
                    Vector v = (Vector)ennew.nextElement();
                    ServerInfo sinfo = (ServerInfo)v.get(0);
                    long time = Long.parseLong((String)v.get(1));
                    // EXPIRATION_TIME is 3 * 24 * 3,600,000 = 259,200,000 ms. A record stamped
                    // four days ago (345,600,000 ms) is dropped.
                    if ((System.currentTimeMillis()-time) < EXPIRATION_TIME){
                        //add only if the server isn't part of the removed list
                        if (!_removedServers.contains(sinfo.getKey())){
                            out.write(sinfoToString(sinfo));
                            // The record text already ends with a separator. This adds the
                            // timestamp line and the blank line that closes the record.
                            out.write(time+System.getProperty("line.separator"));
                            out.newLine();
                        }
                        else {
                            System.out.println("The saved record for "+sinfo.getServerName()
                                               +" has been removed (maybe ServerId conflict).");
                        }
                    }
                    else {
                        System.out.println("The saved record for "+sinfo.getServerName()+" has expired.");
                    }
                }while( ennew.hasMoreElements());
            }
            out.close();
        }
        catch(java.io.IOException ex){
            System.out.println(_className + " The list of places couldn't be saved.");
        }
        finally {
            if (out != null) {
                try { out.close(); } catch (IOException e) { }
            }
        }
        // Cleared after every save, even a failed one. A removal keeps a server out of at most one
        // save.
        _removedServers = new Vector();
    }

    public void updateHiddenStatus(String serviceType, ServerInfo sInfo, boolean flag) {

	// Acts only when the flag differs from the current hidden state.
	if(flag ^ sInfo.isHidden()) {
	    _listOfServers.dump();
	    if(_listOfServers.getServer(serviceType, sInfo.getKey()) == null
	       && _listOfServers.getPrivateServer(serviceType, sInfo.getKey()) == null) {

		notifyMsg("server isn't in the list", sInfo.getKey());
	    }
	    else {
		notifyMsg("updating server hidden status", sInfo.getKey()+" = "+flag);
		// A copy is taken before the change so listeners get both the old and the new state.
		ServerInfo oldsi = sInfo.getCopy();
		sInfo.setHide(flag);
		_listOfServers.setServer(serviceType, sInfo);
		notifyAllListeners(new ServerCallback("serverChanged", serviceType, oldsi, sInfo,true));
	    }
	}	
    }

    public void updatePrivHiddenStatus(String serviceType, ServerInfo sInfo, boolean flag) {

	if(flag ^ sInfo.isHidden()) {

	    notifyMsg("updating hidden server status", sInfo.getKey()+" = "+flag);
	    ServerInfo oldsi = sInfo.getCopy();
	    sInfo.setHide(flag);
	    _listOfServers.setPrivateServer(serviceType, sInfo);
	    notifyAllListeners(new ServerCallback("serverChanged", serviceType, oldsi, sInfo,true));
	}	
    }

    /**
     * The scope comes lazily from the SLP configuration. After setScope(null), the next call falls
     * back to the default again.
     */
    public String getScope() {
	if(_scope == null) {
	    _scope = getDefaultScope();
	}
 	return _scope;
    }

    public void setScope(String s) { _scope = s; }

    public String getDefaultScope() {
	return _slpConfig.getScopeString();
    }

    public String getDSListString() {
	ConfigFileHandler h = new ConfigFileHandler(_slpConfig.getSLPConfigFileName());
	String  server = h.getProperty("net.slp.DAAddresses");
	// Returns an empty string rather than null when no DA addresses are configured.
	if(server == null) server = "";
	return server;
    }

    /**
     * Removes every public server except those that share the scope and carry an explicit "scope"
     * attribute. Servers without the attribute are removed even though isSharingScopes accepts
     * them.
     */
    public void removeAllServers(String sType, String scope) {

	Enumeration en = _listOfServers.getList(sType).elements();
      	while(en.hasMoreElements()) {
	    ServerInfo si = (ServerInfo)en.nextElement();
	    boolean removeIt = true;
	    if(isSharingScopes(si, scope)) {
		//check to see if it has the "scope" attribute
		String s = (String)si.getAttributes().get("scope");
		if(s != null) removeIt = false;
	    }
	    if(removeIt) removeServer(sType, si);
	}
    }

    /**
     * Falls back to the private list, keyed by "host:port", when the key is not in the public
     * list. Recording the key keeps it out of the next save.
     */
    public void removeServer(String sType, ServerInfo si) {

	ServerInfo obj = _listOfServers.removeServer(sType, si.getKey());
	if(obj != null) {
	    _removedServers.add(si.getKey());
	    notifyAllListeners(new ServerCallback("serverRemoved", sType, si));
	}
	else {
	    removePrivateServer(sType, si.getIPAddress(), String.valueOf(si.getPortNumber()));
	}
    }

    public void resetAndRefresh() {

        if (!_slpDisabled) {
            _locator.resetLocator();
        }
	refresh();
    }

    ////////////////////////////////////////////////////////
    ////////////////////| private |/////////////////////////
    ///////////////////////////////////////////////////////

    private String sinfoToString(ServerInfo sInfo) {

        // Eleven lines, each ending with the line separator. A null value becomes the text "null",
        // which the reader maps back to absent for DA and scope.
        String strInfo = "";
        String lineBreak = System.getProperty("line.separator");
        String scope = (String)sInfo.getAttributes().get("scope");
        if (scope == null){
            scope = "null";
        }
        strInfo = sInfo.getServerName()+lineBreak+
	    sInfo.getServerId()+lineBreak+
	    sInfo.getServerOrg()+lineBreak+
            sInfo.getServiceType()+lineBreak+
            sInfo.getHostName()+lineBreak+
            sInfo.getRegIPAddress()+lineBreak+
            sInfo.getIPAddress()+lineBreak+
            sInfo.getDaAddress()+lineBreak+
            sInfo.getPortNumber()+lineBreak+
            Boolean.toString(sInfo.isHidden())+lineBreak+
            scope+lineBreak;
        return strInfo;
    }

    private void getServers(String serviceType, Vector scopes)throws Exception {

	notifyForServers(serviceType, _locator.getListOfServers(serviceType, scopes));
    }

    final void notifyException(Exception ex) {
	ServerCallback callback = new ServerCallback("exception", ex);
	Enumeration en = getListeners();
	while( en.hasMoreElements()) {
	    ServerListener listener = (ServerListener)en.nextElement();
	    listener.handleCallback(callback);
	}
    }
    
    private Enumeration getListeners() {
	return _listeners.keys();
    }

    /**
     * Runs the merge on its own named daemon thread but joins it at once, so the caller blocks
     * until the merge and every first-time ping it started have finished. Worst case for one new
     * server is 10 + 10 + 45 + 45 = 110 seconds, with new servers pinged in parallel.
     */
    private void notifyForServers(String sType, Enumeration en) throws Exception {

        CallbackThread cb = new CallbackThread(this, sType, en);
	cb.setName("SU-nfs("+sType+")");
        cb.setDaemon(true);
	cb.start();
	try{
	    cb.join();//has to wait for all the calls to the hash be done
	}
	catch(Exception ex1) {
	    ex1.printStackTrace();
	}
    }

    /**
     * Merges one SLP result into the public list. nThreads counts the TcpServerLookup children
     * that registered, and it is read and written only under this object's monitor.
     */
    private static class CallbackThread extends Thread {

        private String serviceType;
        private Enumeration servers;
        public int nThreads;
        private final ServerUtil util;
        
	public CallbackThread(ServerUtil util, String st, Enumeration e) {
	    this.util = util;
            nThreads = 0;
            serviceType = st;
            servers = e;
        }

        public void run() {

            // enqueue the service type
            util.enqSlpReq(serviceType);

	    Hashtable orig = util._listOfServers.getList(serviceType);
	    if(orig == null) {
		System.out.println(util._className + " The current list of servers is null.");
		return;
	    }
	    Vector serversInTable = new Vector();
	    for(Enumeration enumeration = orig.keys(); enumeration.hasMoreElements(); ) {

		serversInTable.add(enumeration.nextElement());
	    }

          while(servers.hasMoreElements()) {

                try {
                    ServerInfo slpServerObj = null;
                    slpServerObj = (ServerInfo)servers.nextElement();

                    if(slpServerObj != null) {

                        util.notifyMsg("checking server", slpServerObj.getKey());

			//
			// server id has to be unique...
			//

			if(util._listOfServers.serverIdUsed(serviceType, slpServerObj.getServerId())) {
			    //is the key of old object different than new one?
			    ServerInfo other = null;
			    other = util._listOfServers.getByServerId(serviceType, slpServerObj.getServerId());
			    //if the status of oldOBJ isn't UP, then the server
			    //has changed hosts and should be removed
			    if(other != null 
			       && !other.getKey().equalsIgnoreCase(slpServerObj.getKey())
			       && !other.getStatus().equalsIgnoreCase(UP_ST)) {

				util._listOfServers.removeServer(serviceType, other.getKey());
				util._removedServers.add(other.getKey());
				ServerCallback callback = 
				    new ServerCallback("serverRemoved", serviceType, other);
				util.notifyAllListeners(callback);
			    }
			}
                        // addServer returning true means the key was new. Unmarking it from
                        // _removedServers lets the next save write it. Setting HAVENT_TRIED before
                        // the lookup sends it down the first-ping path.
                        if(util._listOfServers.addServer(serviceType, slpServerObj)) {

			    util.notifyMsg("new server found", slpServerObj.getKey());
                            ServerCallback callback = 
				new ServerCallback("serverFound", serviceType, slpServerObj);
			    util._removedServers.remove(slpServerObj.getKey());
			    util.notifyAllListeners(callback);

                            util.updateServerStatus(serviceType, slpServerObj, HAVENT_TRIED_ST);

			    // The queue key is getKey() + getServerId(), the same string enqServPingReq
			    // builds. This avoids starting a second ping of a server already being pinged.
			    if(!util.isServPingReqQed(slpServerObj.getKey()+slpServerObj.getServerId())) {

				TcpServerLookup lus = new TcpServerLookup(util, serviceType, slpServerObj, this);
				lus.start();
			    }
                        }
			else {
			    // we should update the list of servers, according to the SLP result
			    // we do that by removing the servers that still reside in our hash
			    // so there are only left the ones that changed or disappeared or appeared
			    ServerInfo sinfo = util._listOfServers.getServer(serviceType, slpServerObj.getKey());
			    if(sinfo != null) {
				//check to see if the slpServerObj has been changed (address, scope)
				if(util.hasChanged(sinfo, slpServerObj)) {
				    slpServerObj = 
				      util.updateServer(serviceType, sinfo, slpServerObj, true);
				}
				serversInTable.remove(slpServerObj.getKey());
			    }
			}
                    }
                }
		catch(Throwable th) {
		    th.printStackTrace();
                }
          } // end while servers...
	  
	  //wait until all the threads finish...
          try {
              // Children decrement nThreads and call notifyAll in notifyOwner. The loop re-checks
              // the count after each wake-up.
              synchronized(this) {
	          while(nThreads > 0) {
                      wait();
                  }
              }
          }catch(Exception ex) {
	      ex.printStackTrace();
          }

          // dequeue the service type
          util.desenqSlpReq(serviceType);
        } // end run method

    } // end CallbackThread

    /**
     * Pings one server and sets its status. For a server already UP it tries the IP address with
     * the 45 s timeout. Otherwise it tries the package address for 10 s, then the IP address for
     * 10 s if it differs. If both fail, the server is marked DOWN and both addresses are retried
     * with 45 s. The status goes to HAVENT_TRIED, TRYING and then UP or DOWN, and every change
     * reaches the listeners.
     */
    private static class TcpServerLookup extends Thread {
        private String _serviceType;
        private ServerInfo _serverInfo;
        private CallbackThread _ownerObj;
        private final ServerUtil util;
        
        public TcpServerLookup(ServerUtil util, String st, ServerInfo servi, CallbackThread ct) {
            super();
	    this.util = util;
	    _serviceType = st;
            _serverInfo = servi;
            _ownerObj = ct;
            if(_ownerObj != null) {
                synchronized(_ownerObj) {
                    _ownerObj.nThreads++;
                }
            }
        }

        public void run() {
            boolean ping = false;

            util.enqServPingReq(_serverInfo);

	    //BE SURE THAT THE SERVERINFO OBJECT COMMING FROM THE CALLBACK
	    //HAS ALL THE RIGHT VALUES FOR UPDATE FROM THE TABLE
	    String oldStatus = _serverInfo.getStatus();

	    // A port of zero or less is not pinged and is set to UNKNOWN. Later lookups then exit at
	    // the next check.
	    if (_serverInfo.getPortNumber() <= 0) {

		//Assuming the service is a web server so update there status
		//to the unkown status since we don't want to timeout since
		//ping doesn't check web servers.

		util.updateServerStatus(_serviceType, _serverInfo, UNKNOWN_ST);
		util.desenqServPingReq(_serverInfo);
		notifyOwner();
		return;
	    }
	    else if (oldStatus.equalsIgnoreCase(UNKNOWN_ST)
		     || oldStatus.equalsIgnoreCase(TRYING_ST)) {

		/////////////////////////////////////////////////////
		// Some server has requested a ping of this object //
		// so forget about it...BUT NOT FOREVER            //
		/////////////////////////////////////////////////////
		util.desenqServPingReq(_serverInfo);
		notifyOwner();
		return;
	    }

	    if(oldStatus.equalsIgnoreCase(HAVENT_TRIED_ST)) {

		util.notifyMsg("ping server", _serverInfo.getKey()+" --> 1st time");
		util.updateServerStatus(_serviceType, _serverInfo, TRYING_ST);
		//notify listeners just to be sure that they know we're dealing with it
		oldStatus = TRYING_ST;
	    }

	    if(oldStatus.equalsIgnoreCase(UP_ST)) {

                util.notifyMsg("ping server", _serverInfo.getKey()+" --> long timeout");
		ping = pingAndUpdate(USE_IP_ADDRESS, LONG_PING_TIMEOUT);
	    }
	    else {

                util.notifyMsg("ping server", _serverInfo.getKey()+" --> packet address and short timeout");
		//try a ping within x ms.
                ping = pingAndUpdate(USE_PACKAGE_ADDRESS, SHORT_PING_TIMEOUT);
	    }

	    if(!ping && !_serverInfo.getIPAddress().equalsIgnoreCase(_serverInfo.getPackageAddress())) {
                
                util.notifyMsg("ping server", _serverInfo.getKey()+" --> ip address and short timeout");
		// the packet address is different than the IP address so try that before long ping
		ping = pingAndUpdate(USE_IP_ADDRESS, SHORT_PING_TIMEOUT);
	    }
	    // the server seems to be down, so try again but with a longer
	    // timeout (hopefully the network is just saturated)
	    if (!ping){
                
                util.notifyMsg("background ping server", _serverInfo.getKey());
                
                //update server status since it was not contacted, so we have to show this update
                util.updateServerStatus(_serviceType, _serverInfo, DOWN_ST);
                
                util.notifyMsg("ping server", _serverInfo.getKey()+" --> packet address and long timeout");
                ping = pingAndUpdate(USE_PACKAGE_ADDRESS, LONG_PING_TIMEOUT);

                if(!ping && !_serverInfo.getIPAddress().equalsIgnoreCase(_serverInfo.getPackageAddress())) {

                    util.notifyMsg("ping server", _serverInfo.getKey()+" --> ip address and long timeout");
                    // the packet address is different than the IP address so try that before long ping
                    ping = pingAndUpdate(USE_IP_ADDRESS, LONG_PING_TIMEOUT);
                }
            }
            
            //BE SURE THAT THE SERVERINFO OBJECT STILL PLAYS A ROLE INSIDE THE SYSTEM
	    //MEANING THAT IF a new instance of that object was created *inside* the table 
	    //or the risk may be that we may get dead pings here!!!!
            if (util.isServPingReqQed(_serverInfo.getKey()+_serverInfo.getServerId())){

                if(!ping) {
                    util.notifyMsg("server down", _serverInfo.getKey());
                    util.updateServerStatus(_serviceType, _serverInfo, DOWN_ST);
                } else {
                    util.notifyMsg("server up", _serverInfo.getKey()+" { "+oldStatus+" } ");
                    util.updateServerStatus(_serviceType, _serverInfo, UP_ST);
                }
                util.desenqServPingReq(_serverInfo);
            }
            
	    notifyOwner();
	}
        
	private void notifyOwner() {
            if (_ownerObj != null){
                synchronized(_ownerObj){
                    _ownerObj.nThreads--;
                    _ownerObj.notifyAll();
                }
            } 
        }
        
	/**
	 * On success the server's own reply replaces the stored record through updateServer. The queue
	 * entry is dequeued under the old key plus id and enqueued under the new one, so the check in
	 * run() sees the new object. A null address returns false without pinging, and an unknown flag
	 * falls back to the IP address.
	 */
	private boolean pingAndUpdate(int ipFlag, int timeout) {
            String address = null;
            ServerInfo pingedInfoOBJ = null;
            switch(ipFlag) {
	    case USE_PACKAGE_ADDRESS:
	      address = _serverInfo.getPackageAddress();
	      break;
            case USE_DA_ADDRESS:
	      address = _serverInfo.getDaAddress();
	      break;
	    case USE_IP_ADDRESS:
	    default:
	      address = _serverInfo.getIPAddress();
		
            }
	    if (address == null) {
              util.notifyMsg("address not found", _serverInfo.getKey()+"="+ipFlag);
              return false;
	    }
            pingedInfoOBJ = util.pingServer(_serverInfo.getServerName(), address, _serverInfo.getPortNumber(), _serviceType, timeout);
            if (pingedInfoOBJ == null) {
	      return false;
	    }
	    
	    //we may be here because we didn't reach with the IP address
	    if(ipFlag != USE_IP_ADDRESS) {
	      _serverInfo.setValidIpAddr(address);
	    }
	    
	    util.desenqServPingReq(_serverInfo);
	    if (util.hasChanged(_serverInfo,pingedInfoOBJ)){
	      _serverInfo = util.updateServer(_serviceType, _serverInfo,pingedInfoOBJ,true);
	    } else {
	      _serverInfo = util.updateServer(_serviceType, _serverInfo,pingedInfoOBJ,false);
	    }
	    util.enqServPingReq(_serverInfo);
	    return true;
	}
    } // end TcpServerLookup class

    /**
     * The reply object takes over status, hidden flag, valid IP (when they differ) and DA address
     * (when the reply has none) from the stored one. It replaces the stored entry and notifies
     * listeners only while the old key is still in the public list; otherwise it is only returned.
     */
    private ServerInfo updateServer(String serviceType, ServerInfo oldserver, ServerInfo newserver, boolean changed) {

	newserver.setStatus(oldserver.getStatus()); //since the old one was the good one
	
	//don't update some fields that might be important in other objects
	if(!newserver.getIPAddress().equalsIgnoreCase(oldserver.getIPAddress())) {
	  //the new object didn't use the IP address to verify itself
	  newserver.setValidIpAddr(oldserver.getIPAddress());
	}
	if (oldserver.getDaAddress() != null && newserver.getDaAddress() == null){
            newserver.setDaAddress(oldserver.getDaAddress());
        }

	newserver.setHide(oldserver.isHidden());

	if(_listOfServers.getServer(serviceType, oldserver.getKey()) != null) {

	  ServerCallback callback = 
	    new ServerCallback("serverChanged", serviceType, oldserver, newserver,changed);

	  //need to "move" the object if the *OLD* key is different than the *NEW* key
	  if(oldserver.getKey().equalsIgnoreCase(newserver.getKey())) {
	    _listOfServers.setServer(serviceType, newserver);
	  }
	  else {
	    //although this may never happen, still...
	    _listOfServers.removeServer(serviceType, oldserver.getKey());
	    _removedServers.add(oldserver.getKey());
	    _removedServers.remove(newserver.getKey());
	    _listOfServers.addServer(serviceType, newserver);
	  }
	  notifyAllListeners(callback);
	}
	return newserver;
    }

    /**
     * Changes the status of the object passed in, in place, and only when its key is in the public
     * or private list. Otherwise only a message is sent.
     */
    private void updateServerStatus(String serviceType, ServerInfo serverDBObj, String status) {

	if(_listOfServers.getServer(serviceType, serverDBObj.getKey()) == null
	   && _listOfServers.getPrivateServer(serviceType, serverDBObj.getKey()) == null) {

	    notifyMsg("server isn't in the list", serverDBObj.getKey());
	}
	else {
	    notifyMsg("updating server status", serverDBObj.getKey()+" = "+status);
	    ServerInfo oldobj = serverDBObj.getCopy();
	    serverDBObj.setStatus(status);
	    notifyAllListeners( new ServerCallback( "serverChanged", serviceType, oldobj, serverDBObj, true) );
	}
    }

    /**
     * Returns the first non-null element of the reply, or null when there is no reply.
     */
    private ServerInfo pingServer(String servName,
				  String packAddr, 
				  int port,
				  String serviceType,
				  int timeOut) {

	ServerInfo si = null;
	String query = ServerRegistrar.createServicesRequest(serviceType, "");
	Vector vec = (Vector)PingHelper.sendPingString(servName, packAddr, port, query, timeOut);
	if(vec != null) {
	    for(Enumeration en = vec.elements(); en.hasMoreElements() && si == null;) {
		si = (ServerInfo)en.nextElement();
	    }
	}
	return si;
    }

    private boolean pingServer(String packAddr, 
			       int port,
			       int timeOut) {

	return PingHelper.sendPing(packAddr, port, timeOut) != null;
    }

    /**
     * Listeners run on the calling thread, which may be a timer, merge or ping thread. A Hashtable
     * enumeration is not fail-fast, so listeners may be added or removed during dispatch.
     */
    private void notifyAllListeners(ServerCallback callback){

	if( callback != null){
	    Enumeration en = getListeners();
	    while( en.hasMoreElements()){
		ServerListener listener = (ServerListener)en.nextElement();
		listener.handleCallback( callback);
	    }
	}
    }

    /**
     * Reads the scope once, then starts one daemon thread per service type. Each thread blocks in
     * notifyForServers until its merge ends.
     */
    final void getAllServers() throws Exception {
	Enumeration en1 = _listOfServers.getSFKeys();
	Vector scopes = toVector(getScope());
	while(en1.hasMoreElements()) {
          final String key = (String)en1.nextElement();
          Runnable r1 = new Runnable() {
                public void run(){
                    try {
                        getServers(key, scopes);
                    }
                    catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
            };
 
	    //now run it in a thread
            Thread t1 = new Thread(r1);
            t1.setDaemon(true);
	    t1.setName("SU-all");
            t1.start();
	}
    }

    /**
     * Splits on commas and spaces and drops empty tokens: "cmapdp, public" gives [cmapdp, public].
     */
    private Vector toVector(String s) {
	Vector v = new Vector();
	String nexttoken = s.trim();
	StringTokenizer st = new StringTokenizer(nexttoken,", ");
	while(st.hasMoreTokens()) {
	    v.add(st.nextToken()); 
	}
	return v;
    }
    
    /**
     * Returns true when either object is null. Objects that are equal still count as changed if
     * the DA address was lost, the package address differs, or a package address appeared. A
     * package address that disappears is not a change.
     */
    private boolean hasChanged(ServerInfo oldObj, ServerInfo newObj) {
      boolean equal = false;
      if (oldObj != null && newObj != null){
        equal = oldObj.equals(newObj);
      }
      if (equal){
          if (oldObj.getDaAddress() != null && newObj.getDaAddress() == null){
              equal = false;
          }
          else if (oldObj.getPackageAddress() != null && newObj.getPackageAddress() != null){
              equal = oldObj.getPackageAddress().equals(newObj.getPackageAddress());
          }
          else if (oldObj.getPackageAddress() == null && newObj.getPackageAddress() != null){
              equal = false;
          }
      }
      return !equal;
    }
    
    /**
     * Lookups started here have no owner, so nothing waits for them.
     */
    final void pingServersAgain() {
        
        notifyMsg("retry servers","public list");
        
        Enumeration en = _listOfServers.getSFKeys();
        while (en.hasMoreElements()){
            
            String agentType = (String)en.nextElement();
            Enumeration serversInList = _listOfServers.getList(agentType).elements();
            while (serversInList.hasMoreElements()){
                
                ServerInfo info = (ServerInfo)serversInList.nextElement();
                
                // only if this server isn't scheduled to ping again...
                
                if (!isServPingReqQed(info.getKey()+info.getServerId())) {
                    TcpServerLookup lus = new TcpServerLookup(this, agentType, info, null);
                    lus.start();
                }
            }
        }
    }
    
    /**
     * Starts one daemon thread per private server that is not already queued. It returns without
     * waiting for them.
     */
    final void pingPrivateServersAgain() {
        
        notifyMsg("retry servers","private list");
        
        Enumeration en = _listOfServers.getPrivateSFKeys();
        while (en.hasMoreElements()){
            
            String agentType = (String)en.nextElement();
            Enumeration serversInList = _listOfServers.getPrivList(agentType).elements();
            while (serversInList.hasMoreElements()){
                
                ServerInfo privateServerInfo = (ServerInfo)serversInList.nextElement();

                // only if this server isn't scheduled to ping again...
                if (isServPingReqQed(privateServerInfo.getKey()+privateServerInfo.getServerId())) {
                    continue;
                }
                
                Runnable r1 = new Runnable(){
                    
                    private ServerCallback callback;
                    
                    public void run(){
                        
                        ServerInfo info = null;
                        
                        enqServPingReq(privateServerInfo);
                        
                        // A server already UP gets only a plain port ping with the 45 s timeout,
                        // and its status changes only when the result differs. Other servers get a
                        // full info request, 10 s and then 45 s.
                        if (privateServerInfo.getStatus().equalsIgnoreCase(ServerUtil.UP_ST)){
                            
                            if (pingServer(privateServerInfo.getIPAddress(),privateServerInfo.getPortNumber(), LONG_PING_TIMEOUT)) {
                                
                                if (!privateServerInfo.getStatus().equalsIgnoreCase(ServerUtil.UP_ST)){
                                    updatePrivateServerStatus(agentType,privateServerInfo,ServerUtil.UP_ST);
                                }
                                
                            }
                            else {
                                
                                if (!privateServerInfo.getStatus().equalsIgnoreCase(ServerUtil.DOWN_ST)){
                                    updatePrivateServerStatus(agentType,privateServerInfo,ServerUtil.DOWN_ST);
                                }
                            }
                        }
                        else {
                            
                            if (privateServerInfo.getStatus().equalsIgnoreCase(ServerUtil.HAVENT_TRIED_ST)){
                                updatePrivateServerStatus(agentType,privateServerInfo,ServerUtil.TRYING_ST);
                            }
                            
                            info = pingPrivateServer(privateServerInfo.getServerName(),privateServerInfo.getIPAddress(),privateServerInfo.getPortNumber(),agentType, SHORT_PING_TIMEOUT);
                            
                            if (info == null){
                                
                                notifyMsg("background ping server", privateServerInfo.getKey());
                                
                                // the status should be DOWN...
                                updatePrivateServerStatus(agentType,privateServerInfo,ServerUtil.DOWN_ST);
                                
                                //try again with longer timeout
                                
                                info = pingPrivateServer(privateServerInfo.getServerName(),privateServerInfo.getIPAddress(),privateServerInfo.getPortNumber(),agentType, LONG_PING_TIMEOUT);
                            }
                            
                            if (info != null){
                                
                                String key = privateServerInfo.getIPAddress()+":"+privateServerInfo.getPortNumber();
                                // The placeholder stored under "host:port" is removed and
                                // listeners are told before the real record is added under the
                                // same key.
                                ServerInfo removedObj = _listOfServers.removePrivateServer(agentType, key);
                                if (removedObj != null){
                                    //first notify all listeners to remove the server
                                    callback = new ServerCallback("serverRemoved",agentType,privateServerInfo);
                                    notifyAllListeners(callback);
                                }
                                //check that the server (with another serverID maybe) doesn't exist in the list anymore
                                //(a server can have the same IP address and port number but a different ServerID)
                                info.setValidIpAddr(privateServerInfo.getIPAddress());
                                // A newly added record goes to DOWN before UP.
                                // updatePrivateServerStatus skips unchanged states, so this makes
                                // sure listeners always get a change to UP.
                                if (_listOfServers.getPrivateServer(agentType,info.getKey()) == null){
                                    //update the list of servers
                                    _listOfServers.addPrivateServer(agentType, info, key);
                                    //notify all listeners that server is now up
                                    callback = new ServerCallback("serverFound",agentType,info);
                                    notifyAllListeners(callback);
                                    //set downStatus
                                    updatePrivateServerStatus(agentType,info,ServerUtil.DOWN_ST);
                                }
                                //update status
                                updatePrivateServerStatus(agentType,info,ServerUtil.UP_ST); // update the server
                            }
                        }
                        desenqServPingReq(privateServerInfo);
                    }
                };
                
                Thread t1 = new Thread(r1);
                t1.setDaemon(true);
                t1.setName("SU-pps");
                t1.start();
            }
        }
    }

    public ServerInfo getServerInfo(String servName, String version, String servType) {

	// Public servers are keyed by name, version and type.
	String key = ServerInfo.createKey(servName,version,servType);
	return _listOfServers.getServer(servType, key);
    }

    public ServerInfo getPrivateServerInfo(String host,String port, String servType) {

	// Private servers are keyed "host:port", for example "myhost:4000".
	String key = host + ":"+ port;
	return _listOfServers.getPrivateServerRef(servType, key);
    }

    /**
     * Catches every Throwable and prints stack traces only for errors other than IOException.
     * Returns the first element of the reply, or null.
     */
    private ServerInfo pingPrivateServer(String servName,String packAddr, int port,String serviceType, int timeOut) {

        ServerInfo info = null;
        String query = ServerRegistrar.createServicesRequest(serviceType, "");
        try {
            Vector vec = (Vector)PingHelper.sendPingString(servName, packAddr, port, query, timeOut);
            if (vec == null || vec.size() < 1){
                notifyMsg("no info",packAddr+":"+port);
                info = null;
            } 
            else {
                info = (ServerInfo)vec.firstElement();
            }
        } catch (Throwable ex){
            if (!(ex instanceof ConnectException) && !(ex instanceof IOException)){
                ex.printStackTrace();
            }
            info = null;
        }
        return info;
    }

    /**
     * Blocks the caller through the pings, up to 10 + 45 seconds. The placeholder uses the host
     * for name, organisation, host name and address, plus a fresh ServerId. If "host:port" is
     * already registered, nothing happens.
     */
    public void addPrivateServer(String host,int port,String servType,boolean hide) {

	String key = host + ":"+ port;
	ServerId sid = new ServerId();
	ServerInfo servInfoObj = new ServerInfo(host, host, host, host, port, sid.toString(), new Vector(), servType);
	servInfoObj.setHide(hide);

	if(_listOfServers.addPrivateServer(servType, servInfoObj, key)) {

	    enqServPingReq(servInfoObj);
	    notifyMsg("private server", servInfoObj.getKey());

	    servInfoObj.setStatus(ServerUtil.HAVENT_TRIED_ST);
	    ServerCallback callback = new ServerCallback("serverFound", servType, servInfoObj);
	    notifyAllListeners(callback);

	    updatePrivateServerStatus(servType, servInfoObj, ServerUtil.TRYING_ST); 

            ServerInfo info = null;
            info = pingPrivateServer(servInfoObj.getServerName(), host, port, servType, SHORT_PING_TIMEOUT);
            
            if (info == null){
                
                notifyMsg("background ping server", servInfoObj.getKey());
                updatePrivateServerStatus(servType,servInfoObj,ServerUtil.DOWN_ST);
                info = pingPrivateServer(servInfoObj.getServerName(), host, port, servType, LONG_PING_TIMEOUT);
            }
            
            if (info == null){
                updatePrivateServerStatus(servType,servInfoObj,ServerUtil.DOWN_ST);
                desenqServPingReq(servInfoObj);
                return;
            } 
            else {
                
                // After a reply, the placeholder gives way to the server's own record, whose key
                // and server id differ. The queue entry is moved to it for the same reason as in
                // pingAndUpdate.
                _listOfServers.removePrivateServer(servType, servInfoObj.getKey(),key);
                notifyMsg("removing", servInfoObj.getKey());
                callback = new ServerCallback("serverRemoved",servType,servInfoObj);
                notifyAllListeners(callback);
                
                desenqServPingReq(servInfoObj);
                info.setValidIpAddr(servInfoObj.getIPAddress());
                
                enqServPingReq(info);

		//if servers have the same id, remove the old one
		if(_listOfServers.serverIdUsed(servType, info.getServerId())) {
		    ServerInfo oldOBJ = null;
		    oldOBJ = _listOfServers.getByServerId(servType, info.getServerId());
		    //if the status of oldOBJ isn't UP, then the server
		    //has changed hosts and should be removed
		    if(oldOBJ != null && !oldOBJ.getStatus().equalsIgnoreCase(UP_ST)) {
			_listOfServers.removeServer(servType, oldOBJ.getKey());
			_removedServers.add(oldOBJ.getKey());
			callback = new ServerCallback("serverRemoved",servType, oldOBJ);
			notifyAllListeners(callback);
		    }
		}
              
		//it can happen that the refresh of the whole list put the server
		//in the public list before this call,and in that case, we just call again
		if(_listOfServers.addPrivateServer(servType, info, key)) {

		    info.setValidIpAddr(host);
		    info.setHide(hide);
	            notifyMsg("private server found", info.getKey());

		    callback = new ServerCallback("serverFound",servType, info);
		    notifyAllListeners(callback);
	        
		    updatePrivateServerStatus(servType, info, ServerUtil.TRYING_ST);
		    updatePrivateServerStatus(servType, info, ServerUtil.UP_ST);
		}
		desenqServPingReq(info);
            }
        }
    }

    /**
     * When nothing is stored under "host:port", only a message is sent.
     */
    public void removePrivateServer(String servType, String host, String port) {
        
	String key = host + ":"+ port;
	ServerInfo removedObj = _listOfServers.removePrivateServer(servType, key);
	if(removedObj != null){
	    ServerCallback callback = new ServerCallback("serverRemoved",servType,removedObj);
	    notifyAllListeners(callback);
	}
        else {
            notifyMsg("server not removed because references", host+":"+port); 
	}
    }

    /**
     * Checks whether the scopes in <code>si</code> matches useful scopes from
     * <code>scopes2Check</code>. <code>scopes2Check</code> have to be tokenized by 
     * blank spaces or commas.
     */
    public boolean isSharingScopes(ServerInfo si,String scopes2Check){

	Vector vec = new Vector();
	StringTokenizer st = new StringTokenizer(scopes2Check," ,");
	while(st.hasMoreTokens()) {
	    vec.add(st.nextToken());
	}
	if(vec.size() == 0) return false;

        String scopes = (String)si.getAttributes().get("scope");
        if (scopes == null){
            return true;
        }
	StringTokenizer st1 = new StringTokenizer(scopes," ,");
	boolean isSharing = false;
        while(st1.hasMoreTokens() && !isSharing) {
            String t1 = st1.nextToken();
	    isSharing = vec.contains(t1);
        }
	return isSharing;
    }

    //////////////////////////////////////////////////////
    // updates the server status only if the new status //
    // differs from the existing (old) status           //
    //////////////////////////////////////////////////////
    private void updatePrivateServerStatus(String serviceType, ServerInfo serverDBObj, String status) {

	// Does nothing when the status is unchanged, ignoring case, so listeners hear only real
	// transitions.
	if(serverDBObj.getStatus().equalsIgnoreCase(status)) return;

	notifyMsg("updating server status", serverDBObj.getKey()+" = "+status);
	ServerInfo oldobj = serverDBObj.getCopy();
        serverDBObj.setStatus(status);
        notifyAllListeners( new ServerCallback( "serverChanged", serviceType, oldobj, serverDBObj, true) );
    }

    /**
     * Marks a service type as being merged. desenqSlpReq clears it when CallbackThread finishes.
     */
    private synchronized void enqSlpReq(String sType) {
        _slpReqQ.addElement(sType);
    }

    private synchronized void desenqSlpReq(String sType) {
        _slpReqQ.remove(sType);
    }

    private synchronized boolean isSlpReqQed(String sType) {
        return _slpReqQ.contains(sType);
    }

    /**
     * The queue is a Vector and allows duplicates, and remove drops only the first match. Each
     * enqueue needs its own matching dequeue, or the server counts as queued forever.
     */
    private synchronized void enqServPingReq(ServerInfo sobj) {
        if(sobj != null) {
	    String s = sobj.getKey()+""+sobj.getServerId();
	    _servPingReqQ.addElement(s);
	}
    }

    private synchronized void desenqServPingReq(ServerInfo sobj) {
        if(sobj != null) {
	    String s = sobj.getKey()+""+sobj.getServerId();
	    _servPingReqQ.remove(s);
	}
    }

    private synchronized boolean isServPingReqQed(String sKey) {
        return _servPingReqQ.contains(sKey);
    }

    /**
     * Messages go to listeners as "message" callbacks. Title "ping server" becomes "ServerUtil::
     * PING SERVER [ ... ]".
     */
    private void notifyMsg(String title,String message){

	String msg = _className+":: "+title.toUpperCase();
	msg += " [ "+message + " ]";
        notifyAllListeners(new ServerCallback("message",msg));
    }

    /**
     * Compares by size and membership only, so [a, a, b] and [a, b, b] count as equal.
     */
    private boolean vectorAreEquals(Vector v1, Vector v2) {

	if(v1.size() != v2.size()) return false;

	Enumeration en = v1.elements();
	while(en.hasMoreElements()) {
	    if(!v2.contains(en.nextElement())) return false;
	}
	return true;
    }

    private final static int PUBLIC_VERSION = 2;
    private final static int COMMERCIAL_VERSION = 3;
    private final static int INTERNAL_VERSION = 1;
    private final static int BUILD_VERSION = INTERNAL_VERSION;

    public final static String DEFAULT_PUBLIC_SCOPE = "cmapdp,public";

    private String _scope = null;
    private Hashtable _listeners;
    private ProtocolConfig _protocolConfig;
    private SLPConfig _slpConfig;
    private int _slpDelay;
    private int _pingDelay;
    private Timer _timer;
    private Timer _retryTimer;
    private TimerTask _slptt;
    private TimerTask _pingtt;
    private SUList _listOfServers;
    
    private Vector _slpReqQ;       //makes sure an updated state of the 
                                //Service Agents is requested before 
                                //the actual query
    private Vector _servPingReqQ;  //dummy queue for ServerInfo objects.
                                //prevents ping and servRemove from 
                                //operating on the same object, with
                                //the result that if you have the old 
                                //object and remove a new one, the old
                                //one will get ping... you can't let a 
                                //threaded action wait :(
    private Vector _removedServers;//consists of the recently removed servers that haven't been updated/added again
    
    private DALocator _daLocator;
    private ServerLocator _locator;
    private String _className = "ServerUtil";
    
    public static final String DEFAULT_DA_SERVICE_TYPE = "da";
    
    private static final String DEBUG_SLP_DISABLED_KEY  = "debug.slp.disabled";
    private static final String DEBUG_PING_DISABLED_KEY = "debug.ping.disabled";
    
    private boolean _slpDisabled = false;
    private boolean _pingDisabled = false;
}//EOF

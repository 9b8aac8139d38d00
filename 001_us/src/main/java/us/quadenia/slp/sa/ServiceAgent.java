/*
 * Runs a Service Location Protocol service agent as a process-wide singleton that advertises
 * registered services and answers requests for them. Construction probes the configured interfaces
 * for a usable socket on the SLP port and may start a directory agent, a UDP listener, a DAFinder
 * and a DARegisterer thread, depending on configuration. register stores each service in
 * _servicesToRegister, keyed by URL, and in _serviceTypeIndex, grouped by type. Request handlers,
 * getServices and the registration thread all read these two maps and drop expired entries as they
 * find them. Known DAs live in _listOfDAs, fed by newDAFound and trimmed by DAGoingDown and
 * noAnswerFromDA. The registration thread waits on that map for a DA and on _lock for a service.
 */
package us.quadenia.slp.sa;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import us.quadenia.slp.AcceptID;
import us.quadenia.slp.CallBack;
import us.quadenia.slp.DAConnection;
import us.quadenia.slp.DAFinder;
import us.quadenia.slp.DAInfo;
import us.quadenia.slp.DASelector;
import us.quadenia.slp.FixedSLPMessage;
import us.quadenia.slp.SLPAgent;
import us.quadenia.slp.SLPConfig;
import us.quadenia.slp.SLPExtension;
import us.quadenia.slp.SLPLogger;
import us.quadenia.slp.SLPMessage;
import us.quadenia.slp.ScopeList;
import us.quadenia.slp.ServiceLocationAttribute;
import us.quadenia.slp.ServiceLocationEnumeration;
import us.quadenia.slp.ServiceLocationException;
import us.quadenia.slp.ServiceType;
import us.quadenia.slp.ServiceURL;
import us.quadenia.slp.UDPListener;
import us.quadenia.slp.URLEntry;
import us.quadenia.slp.VariableSizeSLPMessage;
import us.quadenia.slp.misc.StringVector;

/**
 * Singleton: the constructor is private, so the only instance is the one getServiceAgent builds
 * and keeps in _serviceAgent.
 */
public class ServiceAgent extends SLPAgent implements Advertiser {
    // ****************************** Fields ******************************
    private static String LOCAL_SA_URL;

    //****** Static fields ******
    private static final String      DA_SERVICE_TYPE    = "service:directory-agent";
    /**
     * Compared ignoring case with the requested service type: attendSrvRqst answers the SA type
     * with an SAAdvert and never answers the DA type, and getServices returns nothing for either.
     */
    private static final String      SA_SERVICE_TYPE    = "service:service-agent";
    /**
     * Serves as the marker for a blank interface entry and for the empty naming authority that
     * selects the IANA type list.
     */
    private static final String EMPTY_STRING       = "";

    //****** Fields ******
    // Registered service URLs by service type
    private Hashtable _serviceTypeIndex = new Hashtable();
    /**
     * Cached comma-separated text of every key in _serviceTypeIndex, rebuilt by getServiceTypeList
     * when it is null or _srvTypeListChanged is set.
     */
    private String    _srvTypeList;
    /**
     * Set to true wherever a service type is put into or removed from _serviceTypeIndex, and
     * cleared once the cache is rebuilt.
     */
    private boolean   _srvTypeListChanged = false;

    /**
     * Same kind of cache as _srvTypeList, restricted to types whose isNADefault is true; it
     * answers SrvTypeRqsts that give an empty naming authority.
     */
    private String    _srvTypeIANAList;
    /**
     * Raised only when the added or removed type is a default naming authority type, so other type
     * changes leave the IANA cache valid.
     */
    private boolean   _srvTypeIANAListChanged = false;

    /**
     * Holds the record built by the latest register call; the per-URL records that are actually
     * used live in _servicesToRegister.
     */
    private Service              _service;
    /**
     * Read once from configuration; getNewSocket uses it to choose between joining the multicast
     * group and using the broadcast address.
     */
    private boolean              _isBroadcastOnly;
    /**
     * The socket on the SLP port that replies are sent from; getDatagramSocket replaces it when it
     * is closed or when a new one is forced.
     */
    private DatagramSocket       _slpSocket;
    /**
     * Lets only one thread at a time swap _slpSocket, so callers that see the same closed socket
     * create one replacement between them.
     */
    private final Object         _socketLock = new Object();
    /**
     * Assigned as a side effect of every getNewSocket call, so it holds a value once the
     * constructor's interface probe has succeeded, before DAFinder receives it.
     */
    private InetAddress               _slpAddress; // Multicast or broadcast address used
    /**
     * Scopes taken from configuration at construction time.
     */
    private ScopeList            _scopeList;
    /**
     * Created lazily inside the synchronized getServiceAgent and left null when construction
     * throws.
     */
    private static ServiceAgent  _serviceAgent;

    // Collection of known DAs.
    private Hashtable _listOfDAs;
    // Listener for broadcast requests.
    private UDPListener _udpListener;
    /**
     * When registration with DAs is off, this is built with no arguments so that getDAInfo calls
     * in getListOfDAs, deregister and noAnswerFromDA still have a target.
     */
    private DAFinder    _daFinder;         // DA discovery
    /**
     * Stays null when registration with DAs is disabled; DAReboot and deregister check for null
     * before sending anything.
     */
    private DARegisterer _daRegisterer;    // Service registration with DA
    /**
     * Textual form of _localInetAddress; it builds LOCAL_SA_URL and is the string
     * isPreviousResponder searches for.
     */
    private String       _localAddress;
    /**
     * The interface picked by the constructor's probe: the first non-blank entry that resolves and
     * yields a socket.
     */
    private InetAddress       _localInetAddress;
    private Random       _randomTimeGenerator = new Random();

    // Registration
    private Object       _lock                = new Object();
    private boolean      _serviceToRegister   = false;
    /**
     * Locale taken from configuration and handed out by getLocale.
     */
    private Locale            _locale;
    /**
     * One Service record per ServiceURL; registering a URL again replaces its record, so the map
     * never holds a URL twice.
     */
    private Hashtable   _servicesToRegister  = new Hashtable();
    /**
     * True until the first DA of this run is added; newDAFound uses it to tell a first discovery
     * from a DA appearing after the list went empty, and resetAdvertiser sets it back to true.
     */
    private boolean      _isMyFirstDA         = true;
    /**
     * DAs whose SrvReg failed, mapped to their DAInfo; the registration thread retries them. An
     * entry leaves when newDAFound sees the DA again, or when a retry fails and the address is not
     * a preconfigured DA.
     */
    private Hashtable   _goneDAs;
    // The directory agent, when net.slp.isDA is true
    private DAService    _daService;
  
    // ****************************** Methods ******************************

    //******************* Constructors ********************
    private ServiceAgent() throws ServiceLocationException {
        // It is a Singleton...
        SLPLogger.log("Starting Service Agent.");
        // Configuration is read first because every later step takes its port, TTL, MTU, scopes
        // and interfaces from it.
        _slpConfig       = SLPConfig.getSLPConfig();
        _isBroadcastOnly = _slpConfig.isBroadcastOnly();

        _scopeList  = _slpConfig.getScopes();
        // Known DAs.
        _listOfDAs  = new Hashtable();
        // Configured interfaces to listen.
        StringVector interfaces = _slpConfig.getInterfaces();
        // The local host address goes at the end, so configured interfaces are tried before it; if
        // the lookup fails, the configured list is used as it is.
        try {
            //Add default interface.
            interfaces.addElement(InetAddress.getLocalHost().getHostAddress());
        } catch (UnknownHostException e) {
        }

        // Stays false until some entry yields a socket; the loop stops at the first success.
        boolean correct = false;
        
        // At least we need one working interface.
        SLPLogger.log("Checking interfaces:");
        // Holds the log line for the current entry; starting empty means nothing is logged when
        // the first entry is blank.
        String interf = EMPTY_STRING;
        for (int i=0; (correct == false) && (i < interfaces.getNumberOfElements()); i++) {
            try {
                String element = interfaces.getElementAt(i);
                if (!element.equals(EMPTY_STRING)) {
                    interf = "    --> Interface " + element;
                    // A name that does not resolve throws UnknownHostException, which marks the
                    // entry BAD and moves on to the next one.
                    _localInetAddress = InetAddress.getByName(element);
                    // getNewSocket binds the SLP port, sets _slpAddress and, unless the agent is
                    // broadcast-only, joins the multicast group on this interface, so success
                    // shows that all of these work here.
                    _slpSocket = getNewSocket(_localInetAddress);
                    // The socket is only a probe and is closed at once; getDatagramSocket sees
                    // isClosed and opens the working socket on first use.
                    _slpSocket.close();
                    correct = true;
                    interf+=" [OK]";
                }
            } catch (UnknownHostException e) {
                // Each kind of failure is appended to the log line and swallowed, and the loop
                // goes on to the next entry.
                interf+=" [BAD] " + e.getMessage();
            } catch (BindException e) {
                interf+=" [BAD]" + e.getMessage();
            } catch (java.io.IOException e) {
                interf+=" [BAD]" + e.getMessage();
            } catch (SecurityException e) {
                interf+=" [BAD]" + e.getMessage();
            }
            if (interf.length() > 0) {
                SLPLogger.log(interf);
            }
            
        }

        // When no entry worked, blank entries included, construction fails; getServiceAgent then
        // leaves the singleton null, so a later call tries again.
        if (correct == false) {
            throw new ServiceLocationException((short) 17);
        }

        // Get supported locales
        _locale = _slpConfig.getLocale();

        // Hashtable of Service Locator registration.
        _servicesToRegister = new Hashtable();
        // These maps are created again here even though the field initializers already built them,
        // so the agent starts with no services, types or failed DAs.
        _serviceTypeIndex   = new Hashtable();
        _goneDAs          = new Hashtable();

        //*** SA URL ***
        _localAddress = _localInetAddress.getHostAddress();
        LOCAL_SA_URL = "service:service-agent://" + _localAddress;

        // A directory agent is hosted on the same interface when configured; if it cannot listen,
        // construction fails with the same exception as when no interface works.
        if (_slpConfig.isDA()) {
            try {
                _daService = new DAService(_slpConfig, _localInetAddress);
            } catch (IOException e) {
                SLPLogger.severe("The directory agent could not listen on port " + _slpConfig.getPort() + ": " + e);
                throw new ServiceLocationException((short) 17);
            }
        }

        // Starting UDP listeners
        if (_slpConfig.getAnswerBroadcast()) {
            // A listener exists only when answering broadcasts is configured; otherwise
            // _udpListener stays null.
            _udpListener = new UDPListener(this);
            SLPLogger.log("Starting UDP Listener.");
        }
        else {
            SLPLogger.log("Service Agent won't answer broadcast.");
        }
    
        // The finder receives the configured scopes and the address and port chosen above;
        // creating the DARegisterer starts its registration thread at once.
        if (_slpConfig.getRegisterWhithDA()) {
            SLPLogger.log("Starting DAFinder and DARegister.");
            // To register to DAs
            _daFinder = new DAFinder(this, _slpConfig.getScopes(),_slpAddress, _slpConfig.getPort());
            _daRegisterer = new DARegisterer();
        }
        else {
            // In this branch _daRegisterer stays null, so services are answered locally but never
            // sent to DAs.
            _daFinder = new DAFinder();
            SLPLogger.log("Service Agent won't register with DAs.");
        }
    }
    
    /**
     * Starts the service agent of the SLP configuration, a directory agent when net.slp.isDA
     * is true. It runs until the process is stopped.
     */
    public static void main(String[] args) throws ServiceLocationException {
        // Building the singleton starts every configured component; main returns after printing,
        // and the work goes on in the threads those components start.
        ServiceAgent agent = getServiceAgent();
        // Names the directory agent's URL when this process hosts one, otherwise the service agent
        // URL.
        System.out.println((agent._daService != null ? "Directory agent " + agent._daService.getURL() : "Service agent " + LOCAL_SA_URL)
                           + " running on port " + agent._slpConfig.getPort());
    }

    /**
     * Synchronized at class level so that two first callers cannot build two agents; a constructor
     * failure leaves the field null for the next call.
     */
    public synchronized static ServiceAgent getServiceAgent() throws ServiceLocationException {
        if (_serviceAgent == null) {
            _serviceAgent = new ServiceAgent();
        }
        
        return _serviceAgent;
    }

    

    public void register(ServiceURL serviceURL, Vector attributes, boolean permanent) throws ServiceLocationException {
        // Add to the list of services to register with DAs.
        if (attributes == null) {
            // A null attribute list is replaced by an empty one so that the scope attribute can
            // still be appended to it.
            attributes = new Vector();
        }
        // All map updates happen under _lock, which the registration thread holds while it walks
        // _servicesToRegister; holding it also makes the notify below legal.
        synchronized(_lock) {
            // Add/Updates the scope attribute of this service
            ScopeList scopeList = SLPConfig.getSLPConfig().getScopes();
            // The scope attribute is appended to the caller's own vector, so it ends up in the
            // attribute list that Service builds from that vector.
            if (scopeList != null) {
                attributes.add(new ServiceLocationAttribute("scope",scopeList.getScopeVector()));
            }
            // The new record stamps the current time as its receipt date, so registering a URL
            // again restarts its lifetime.
            _service = new Service(serviceURL, attributes, permanent);
            // Looks for URL and remove it
            // If this is an old ServiceURL
            if(_servicesToRegister.containsKey(serviceURL)) {
                // A URL that is already registered is already in its type's vector, so only its
                // record is dropped here and replaced below.
                _servicesToRegister.remove(serviceURL);
            }
            else {
                // This is a new ServiceURL
                Vector vURLs = (Vector) _serviceTypeIndex.get(serviceURL.getServiceType());
                // The first URL of a type creates its vector in the index under the index lock and
                // marks the cached type lists stale; the IANA list is marked only for default
                // naming authority types.
                if (vURLs == null) {
                    vURLs = new Vector();
                    synchronized(_serviceTypeIndex) {
                        _serviceTypeIndex.put(serviceURL.getServiceType(), vURLs);
                        _srvTypeListChanged = true;
                        if (serviceURL.getServiceType().isNADefault()) {
                            _srvTypeIANAListChanged = true;
                        }
                    }
                }
                // Adds the url to its service list
                vURLs.addElement(serviceURL);
            }
            // Adds the url and registration data to the map
            _servicesToRegister.put(serviceURL, _service);
            // Notifies the registration thread
            _lock.notify();
            _serviceTypeIndex.elements();
        }
    }

    /**
     * Synchronized on the agent, so two resets do not interleave; it rebuilds the finder, the
     * registerer and the listener from the current configuration.
     */
    public synchronized void resetAdvertiser() throws ServiceLocationException {

        // stopRegisterer sets the stop flag and wakes both of its waits, so the old thread leaves
        // its loop before or after its current pass.
        if (_daRegisterer != null) {
            _daRegisterer.stopRegisterer();
        }
        // To register to DAs
        if (_slpConfig.getRegisterWhithDA()) {
            // A new DARegisterer starts another registration thread; the earlier one was
            // stopped above.
            _daFinder = new DAFinder(this, _slpConfig.getScopes(),_slpAddress, _slpConfig.getPort());
            _daRegisterer = new DARegisterer();
        }
        else {
            _daFinder = new DAFinder();
            _daRegisterer = null;
        }

        // The listener is replaced whenever broadcasts are answered and only stopped otherwise; in
        // that branch the field keeps referring to the stopped listener.
        if (_slpConfig.getAnswerBroadcast()) {
            if (_udpListener!=null) {
                _udpListener.stopUDPListener();
            }

            _udpListener = new UDPListener(this);
        }
        else {
            if (_udpListener!=null) {
                _udpListener.stopUDPListener();
            }
        }

        // Forgetting the known DAs and setting _isMyFirstDA back means the next DA found counts as
        // a first discovery and does not trigger DAReboot.
        _isMyFirstDA = true;
        _listOfDAs.clear();
        // Failed DAs from before the reset are no longer retried.
        _goneDAs = new Hashtable();
    }


    /**
     * True when the previous responder list names this agent's address as a whole entry, plain
     * ("10.0.0.5") or as PRList writes it ("/10.0.0.5:427"); "10.0.0.51" does not count.
     */
    private boolean isPreviousResponder(String prList) {
        return java.util.regex.Pattern.compile("(^|[,/\\[])" + java.util.regex.Pattern.quote(_localAddress)
                                               + "($|[,:\\]])").matcher(prList).find();
    }

    /**
     * Returns a comma-separated list of all registered service types.
     * The list is cached until the service type index changes.
     */ 
    private String getServiceTypeList() {
        // The lock is taken only when a rebuild is needed; the keys are ServiceType objects
        // appended through their string form.
        if (_srvTypeList == null || _srvTypeListChanged) {
            synchronized (_serviceTypeIndex) {
                Enumeration e = _serviceTypeIndex.keys();
                StringBuffer sb = new StringBuffer();
                // The first key goes in without a comma and every later one is prefixed by one, so
                // for two types the result is "service:a,service:b"; an empty index gives an empty
                // string.
                if (e.hasMoreElements()) {
                    sb.append(e.nextElement());
                }
                while (e.hasMoreElements()) {
                    sb.append(',');
                    sb.append(e.nextElement());
                }
            
                _srvTypeList = sb.toString();
                // The flag is cleared inside the lock, right after the new text is stored.
                _srvTypeListChanged = false;
            }
        }
        return _srvTypeList;
        
    } 


    private String getIANAServiceTypeList() {
        if (_srvTypeIANAList == null || _srvTypeIANAListChanged) {
            synchronized(_serviceTypeIndex) {
                Enumeration e = _serviceTypeIndex.keys();
                StringBuffer sb = new StringBuffer();
                
                // A first flag is needed because not every key is included; a comma goes before
                // each included type after the first.
                boolean first = true;
                while (e.hasMoreElements()) {
                    ServiceType st = (ServiceType) e.nextElement();
                    // Only types whose naming authority is the default are listed; with no such
                    // type the cache becomes an empty string.
                    if (st.isNADefault()) {
                        if (!first) {
                            sb.append(',');
                        }
                        sb.append(st);
                        first = false;
                    }
                }
                
                _srvTypeIANAList = sb.toString();
                _srvTypeIANAListChanged = false;
            }
        }
        
        return _srvTypeIANAList;
    }

    /**
     * Gets a new socket on the SLP port, bound to the given interface,
     * joined to the multicast group unless broadcast only is configured.
     * @return DatagramSocket the new socket
     **/
    private DatagramSocket getNewSocket(InetAddress interf) throws SocketException, IOException, SecurityException {
        // MulticastSocket(port) binds the configured SLP port on the wildcard address;
        // setInterface then picks the interface that multicast packets use.
        MulticastSocket datagramSocket = new MulticastSocket(_slpConfig.getPort());
        // We need this whenever the end-user is on more than one network
        // e.g. Ethernet and PPP.
        if (interf != null) {
            datagramSocket.setInterface(interf);
        }
        // The TTL limits how far multicasts travel, and both buffers are sized to the configured
        // MTU.
        datagramSocket.setTimeToLive(_slpConfig.getMulticastTTL());
        datagramSocket.setSendBufferSize(_slpConfig.getMTU());
        datagramSocket.setReceiveBufferSize(_slpConfig.getMTU());

        // Each call sets _slpAddress again: to the multicast group, which this socket also joins,
        // or to the broadcast address when the agent is broadcast-only.
        if (!_isBroadcastOnly) {
            _slpAddress = _slpConfig.getMulticastAddress();
            // If this socket is for receive Multicast then it must
            // join multicast group.
            datagramSocket.joinGroup(_slpAddress);
        }
        else {
            _slpAddress = _slpConfig.getBroadcastAddress();
        }
        
        return datagramSocket;
    }

    public DatagramSocket getDatagramSocket(boolean forceCreation) throws ServiceLocationException {
        // Re-opens the socket when forced or when it has been closed.
        DatagramSocket current = _slpSocket;
        // The socket is replaced when the caller forces it or when it has been closed, as it is
        // after the constructor's probe.
        if (forceCreation || current.isClosed()) {
            try {
                synchronized (_socketLock) {
                    // Another thread may already have replaced the socket seen above.
                    if (_slpSocket == current) {
                        // A forced replacement closes the still-open socket before the new one is
                        // bound to the same port.
                        if(!_slpSocket.isClosed()) {
                            _slpSocket.close();
                        }
                        _slpSocket = getNewSocket(_localInetAddress);
                    }
                }
            } catch (IOException e) {
                // Both I/O and permission failures while reopening surface as the same
                // ServiceLocationException.
                throw new ServiceLocationException((short) 17);
            } catch (SecurityException se) {
                throw new ServiceLocationException((short) 17);
            }
        }
        
        // Returns the field as read after the lock, so the caller gets the newest socket even when
        // another thread did the replacement.
        return _slpSocket;
    }

    public Runnable getSLPMessageHandler(SLPMessage slpMessage) {
        // Each message gets its own handler; the header is not parsed until the caller runs it.
        return new SLPMessageHandler(slpMessage);
    }

    /**
     * A new DA has been found.
     */
    public void newDAFound(InetSocketAddress serviceAddress) {
        // Whether to re-register is decided inside the lock and acted on afterwards. Example: A is
        // found first, so the flag is cleared and no reboot happens. A is then removed, and when B
        // is found the list is empty with the flag false, so DAReboot(B) runs.
        boolean rebootDA = false;
        synchronized (_listOfDAs){
            SLPLogger.log("New DA: " + serviceAddress);
            // An address that is already known is only logged; listeners are not notified again
            // and its registration state is kept.
            if (!_listOfDAs.containsKey(serviceAddress)) {
                if(_listOfDAs.isEmpty()) {
                    // This is not the first DA i have to register to
                    if(!_isMyFirstDA) {
                        // Then it has rebooted 
                        rebootDA = true;
                    }
                    else {
                        // The first DA I found this run.
                        // No need to do DAReboot.
                        _isMyFirstDA = false;
                    }
                }
                CallBack.notifyListeners(CallBack.NEW_DA, serviceAddress.toString());
                // A new DA starts unregistered; it is taken out of _goneDAs because it is
                // reachable again.
                _listOfDAs.put(serviceAddress, new DARegistrationState());
                if(_goneDAs.containsKey(serviceAddress)) {
                    _goneDAs.remove(serviceAddress);
                }
                // Wakes the registration thread if it is still waiting in registerServices for its
                // first usable DA.
                _listOfDAs.notify();
            }
            else {
                SLPLogger.log("DA already added: " + serviceAddress);
            }
        }
        // Done outside the synchronized block: DAReboot locks _listOfDAs and _lock itself.
        if (rebootDA) {
            DAReboot(serviceAddress);
        }
    }

    /**
     * A DA is going down.
     */
    public void DAGoingDown(InetSocketAddress serviceAddress) {
        synchronized (_listOfDAs){
            // Only the known-DA entry is dropped; _goneDAs is left alone, so this DA is not
            // retried unless it is already in that map.
            _listOfDAs.remove(serviceAddress);
            CallBack.notifyListeners(CallBack.DA_GOING_DOWN, serviceAddress.toString());
        }
    }
    
    /**
     * Register all the services again.
     */
    public void DAReboot(InetSocketAddress serviceAddress) {
        // Existing state is marked unregistered, and an unknown DA gets new state; afterwards
        // every registered service is sent to this DA again.
        DARegistrationState daStatus = null;
        synchronized(_listOfDAs){
            if (_listOfDAs.containsKey(serviceAddress)) {
                // Just update status
                daStatus = (DARegistrationState) _listOfDAs.get(serviceAddress);
                daStatus.setRegistered(false);
            }
            else {
                daStatus = new DARegistrationState();
                _listOfDAs.put(serviceAddress, daStatus);
            }
        }

        // With nothing registered there is nothing to resend, and the DA keeps its unregistered
        // state.
        if (!_servicesToRegister.isEmpty())  {
            try {
                // Wait for a while
                // To avoid Reboot storms.
                try {Thread.sleep(new Random().nextInt(_slpConfig.getRandomWaitBound()));}
                catch (InterruptedException ie) {}
            
                // Register all the services again with it.
                // Synchronized with timer thread.
                synchronized (_lock) {
                    // Runs under _lock, after the random sleep, so the registration thread cannot
                    // walk the same maps during the resend.
                    URLEntry urlEntry = null;
                    ServiceURL servURL = null;
                    Service service;
                    // Register all the services.
                    Enumeration iter = _servicesToRegister.keys();

                    while(iter.hasMoreElements()) {
                        servURL = (ServiceURL) iter.nextElement();
                        service = (Service) _servicesToRegister.get(servURL);
                        urlEntry = null;
                        if (service != null) {
                            if (service.isPermanent()) {
                                // A permanent service is sent with its full configured lifetime.
                                urlEntry = new URLEntry(servURL.getLifetime(), service.getURL(), null);                                
                            } else {
                                long currTime = System.currentTimeMillis();

                                // Remaining lifetime in seconds.
                                int expire = servURL.getLifetime() - (int)((currTime - service.getReceiptDate()) / 1000);
                                // define the URLEntry
                                if (expire > 0) {
                                    urlEntry = new URLEntry(expire, service.getURL(), null);                                    
                                }
                                else {
                                    // Remove from lists.
                                    _servicesToRegister.remove(servURL);
                                    Vector vURLs = (Vector) _serviceTypeIndex.get(servURL.getServiceType());
                                    if(vURLs != null) {
                                        vURLs.remove(servURL);
                                        if (vURLs.isEmpty()) {
                                            synchronized(_serviceTypeIndex) {
                                                _serviceTypeIndex.remove(servURL.getServiceType());
                                                _srvTypeListChanged = true;
                                                if (servURL.getServiceType().isNADefault()) {
                                                    _srvTypeIANAListChanged = true;
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            
                            // Sent with fresh set and no mesh-forward extension; a failure throws
                            // out of the loop, so the later services are not sent.
                            if (urlEntry != null) {
                                if (_daRegisterer!=null) {
                                    _daRegisterer.registerWithDA(serviceAddress,
                                                                 servURL.getServiceType(),
                                                                 urlEntry,
                                                                 service.getAttributeList(),
                                                                 true,
                                                                 false,
                                                                 System.currentTimeMillis());
                                }
                            }
                        }
                    } // End of all the services under registration.
                    // Reached only when every send went through, so a failure leaves this DA
                    // marked unregistered.
                    daStatus.setRegistered(true);
                }
            }

            catch (ServiceLocationException sle) {
                // A failed resend is only logged; the DA stays in _listOfDAs.
                SLPLogger.log("Registration with DA: " + serviceAddress + " failed.");
                SLPLogger.log("" + sle);
            }
        }
    }

    public Locale getLocale() {
        return _locale;
    }

    private Vector getListOfDAs() {
        // Selects DAs for the configured scopes.
        return getListOfDAs(_slpConfig.getScopes());
    }

    /**
     * Returns a list of DA addresses to register with.
     * - First, I use the DASelector to match the scopes with mesh-enhanced DAs.
     * - Then, I add the not-mesh-enhanced DAs sharing the requested scopes
     * but none of the scopes left by subtracting the uncovered ones.
     */
    private Vector getListOfDAs(ScopeList scopes) {
        // Always returns a new vector, which may be empty and is never null; callers remove and
        // append entries in it freely.
        Vector daList = new Vector();

        Enumeration eList = null;
        synchronized(_listOfDAs){
            if (!_listOfDAs.isEmpty()) {
                // Only the key enumeration is taken under the lock; it is walked after the lock
                // has been released.
                eList = _listOfDAs.keys();
            }
        }

        if (eList != null) {
            ServiceLocationEnumeration mEnhancedEnum  = new ServiceLocationEnumeration();
            Vector plainDAList = new Vector();
            while(eList.hasMoreElements()) {
                InetSocketAddress iAddress = (InetSocketAddress)eList.nextElement();
                // An address the finder has no DAInfo for is left out, so such a DA is never
                // registered with.
                DAInfo daInfo = _daFinder.getDAInfo(iAddress);

                if (daInfo != null) {
                    if (daInfo.isMeshEnhanced()) {
                        mEnhancedEnum.addElement(daInfo);
                        SLPLogger.log("MeshEnhanced DA: " + daInfo.getDAAddress());
                    }
                    else {
                        plainDAList.addElement(daInfo);
                        SLPLogger.log("NoMeshEnhanced DA: " + daInfo.getDAAddress());
                    }
                }
            }
            // Called once all mesh-enhanced DAs have been added and before the enumeration is
            // handed to DASelector.
            mEnhancedEnum.finishEnumeration();
            
            DASelector dasSel = new DASelector(mEnhancedEnum, scopes);

            daList = new Vector();
            // Takes DAs from the selector until it returns null, keeping the order in which it
            // yields them.
            DAInfo daInfo = dasSel.getNextDA();
            while (daInfo != null) {
                daList.addElement(daInfo.getDAAddress());
                daInfo = dasSel.getNextDA();
            }
            // Requested scopes minus the scopes the selector reports as uncovered.
            ScopeList uncoveredScopes = scopes.subtract(dasSel.getUncoveredScopes());
            // For each NoMesh-Enhanced DA
            for (int i = 0; i < plainDAList.size(); i++) {
                daInfo = (DAInfo)plainDAList.elementAt(i);
                ScopeList daScopes = daInfo.getScopeList();
                // Example: requested {a,b} with b reported uncovered gives {a}; a plain DA with
                // {b} is added, while one with {a,b} or with only {c} is not.
                if(scopes.shareScopes(daScopes) && !uncoveredScopes.shareScopes(daScopes)) {
                    daList.addElement(daInfo.getDAAddress());
                }
            }
        }

        // This branch only builds a log line naming every selected DA.
        if (daList.size() > 0 ) {
            String message = "getListOfDAs() returned: ";
            Enumeration eDAList = daList.elements();
            while(eDAList.hasMoreElements()) {
                message = message + ((InetSocketAddress)eDAList.nextElement()).toString();
                if (eDAList.hasMoreElements()) {
                    message = message + ", ";
                }
            }
            SLPLogger.log(message);
        }
        else {
            SLPLogger.log("getListOfDAs() returned 0 DAs.");
        }
        
        return daList;
    }


    /**
     * Deletes one URL Entry
     * @param serviceURL URL to be deleted
     */
    public void deregister(ServiceURL serviceURL) throws ServiceLocationException {
        // Remove from register list
        Service service = (Service) _servicesToRegister.remove(serviceURL);            
        // Remove from service type index
        Vector vURLs = (Vector) _serviceTypeIndex.get(serviceURL.getServiceType());
        // Local state is cleared first, whether or not the URL was registered; a URL not in the
        // type index is skipped.
        if(vURLs != null) {
            vURLs.remove(serviceURL);
            // Removing a type's last URL takes the type out of the index and marks the cached
            // lists stale, as register does in reverse.
            if (vURLs.isEmpty()) {
                synchronized (_serviceTypeIndex) {
                    _serviceTypeIndex.remove(serviceURL.getServiceType());
                    _srvTypeListChanged = true;
                    if (serviceURL.getServiceType().isNADefault()) {
                        _srvTypeIANAListChanged = true;
                    }
                }
            }
        }

        // DAs are contacted only when a record was actually removed, so deregistering an unknown
        // URL sends nothing.
        if (service != null) {
            // The service was registered: notify the DA !!
            Vector daList = getListOfDAs();    
            if (daList != null) {
                // Tell DA to deregister this service.
                long receiptDate = System.currentTimeMillis(); 
                // Remove it from the DA.
                for (int i = 0;i < daList.size(); i++) {
                    // When something goes wrong the daList changes.
                    InetSocketAddress daInet = (InetSocketAddress)daList.elementAt(i);
                    // DAInfo is read before the attempt because its scopes are needed to
                    // recalculate the list after a failure.
                    boolean isDAMeshEnhanced = false;
                    DAInfo daInfo = _daFinder.getDAInfo(daInet);
                    if (daInfo != null) {
                        isDAMeshEnhanced = daInfo.isMeshEnhanced();
                    }

                    if (_daRegisterer != null) {
                        try {
                            // Sends the service's URL entry with an empty attribute list, and the
                            // same receipt time goes to every DA.
                            _daRegisterer.deregisterWithDA(daInet, serviceURL.getURLEntry(), "", receiptDate);
                        }
                        catch (ServiceLocationException sle) {
                            SLPLogger.log("SrvDeReg Error: DA " + daList.elementAt(i));
                            SLPLogger.log("" + sle);
                            // Something wrong has happened. We notify the DAFinder.
                            // Remove from our list for sure. DADoNotRespond confirms or denies
                            noAnswerFromDA(daInet);
                            // Example of the index step: in [A,B,C], A fails at 0 and is removed,
                            // leaving [B,C]; i becomes -1 and the loop increment brings it back to
                            // 0, so B is next.
                            daList.remove(daInet);
                            // Next time check again the list.
                            i--;
                            if (isDAMeshEnhanced) {
                                SLPLogger.log("Recalculating DA list for deregistering.");
                                ScopeList scopeList = null;
                                if (daInfo != null) {
                                    scopeList = daInfo.getScopeList();
                                }
                                else {
                                    // When the finder has no information on the failed DA, the
                                    // configured scopes are used for the recalculation.
                                    scopeList = _slpConfig.getScopes();
                                }
                            
                                // Recalculate list.
                                Vector newDAList = getListOfDAs(scopeList);
                                //Adds to the list only once the DAs used for this service
                                if (newDAList != null) {
                                    // Only DAs not already listed are appended; the loop bound
                                    // grows with them, so they are tried in this same loop. The
                                    // failed DA cannot come back, because noAnswerFromDA removed
                                    // it from _listOfDAs.
                                    for (int l = 0; l < newDAList.size(); l++) {
                                        Object obj = newDAList.elementAt(l);
                                        if (!daList.contains(obj)) {
                                            daList.addElement(obj);
                                        }
                                    }
                                }
                            }
                            else {
                                SLPLogger.log("It is not necessary to recalculate list: Unreachable DA is not Mesh-Enhanced.");
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Not supported: always throws.
     */  
    public void addAttributes(ServiceURL serviceURL, Vector attributes) 
        throws ServiceLocationException {
        // Adding attributes is rejected without any other effect.
        throw new ServiceLocationException((short) 16);
    }

    public void deleteAttributes(ServiceURL serviceURL, Vector attrTags) 
        throws ServiceLocationException {
        // Also rejected; attributes change only when register is called again for the URL, which
        // replaces its record.
        throw new ServiceLocationException((short) 16);
    }


    public void noAnswerFromDA(InetSocketAddress daAddress){
        synchronized(_listOfDAs) {
            // Once removed, the DA is skipped by getListOfDAs until newDAFound adds it again.
            _listOfDAs.remove(daAddress);
        }
        DAInfo daInfo = _daFinder.getDAInfo(daAddress);

        if (daInfo != null) {
            // Only a DA the finder knows about is reported to it, but listeners are notified in
            // every case.
            _daFinder.DADoNotRespond(daInfo);
        }
        CallBack.notifyListeners(CallBack.NO_ANSWER_FROMDA, daAddress.toString());
    }

    /*
     * Returns a enumeration of services controle by this Service Agent 
     */
    public ServiceLocationEnumeration getServices(String scopeList, 
                                                  String srvType, 
                                                  String predicate) {

        // Returns an empty, finished enumeration when nothing is registered, when the DA or SA
        // type is asked for, or when the scopes do not overlap.
        ServiceLocationEnumeration enumObject = new ServiceLocationEnumeration();
        try {
            if (!_servicesToRegister.isEmpty() && // There are services to register
                !srvType.equalsIgnoreCase(DA_SERVICE_TYPE) && 
                !srvType.equalsIgnoreCase(SA_SERVICE_TYPE) && // Is not DA or SA type
                _slpConfig.getScopes().shareScopes(new ScopeList(scopeList))) { // Share the scope
                // Parsing the type or the scope list may throw; the catch below only logs it.
                ServiceType serviceType = new ServiceType(srvType);
                Vector vURLs = (Vector) _serviceTypeIndex.get(serviceType);
                // Starts traversing the vector of services
                long currTime = System.currentTimeMillis();

                if ((vURLs != null) && (vURLs.size() > 0)) {
                    for (int j = 0; j < vURLs.size(); j++ ) {
                        ServiceURL servURL = (ServiceURL)vURLs.elementAt(j);

                        Service service = (Service) _servicesToRegister.get(servURL);
                        if (service != null && service.isPermanent()) {
                            // A permanent service is reported with its configured lifetime.
                            enumObject.addElement(new ServiceURL(service.getURL(), servURL.getLifetime()));
                        }
                        else {
                            if (service != null) {
                                // Valid amount of life
                                int lifetime = servURL.getLifetime() - (int)((currTime - service.getReceiptDate()) / 1000);
                            
                                // Add service to list
                                if (lifetime > 0) {
                                    // A live service is also reported with its configured
                                    // lifetime, not the remaining one.
                                    enumObject.addElement(new ServiceURL(service.getURL(), servURL.getLifetime()));
                                }
                                else {
                                    // Lifetime expired. Remove from lists.
                                    _servicesToRegister.remove(servURL);
                                
                                    // Update URL vector
                                    if (vURLs != null) {        
                                        vURLs.remove(servURL);
                                        if (vURLs.isEmpty()) {
                                            synchronized (_serviceTypeIndex) {
                                                // If srvtype was in index, srvtype.. lists need to be regenerated
                                                _serviceTypeIndex.remove(servURL.getServiceType());
                                                _srvTypeListChanged = true;
                                                if (servURL.getServiceType().isNADefault()) {
                                                    // Regenerate also list of IANA service types
                                                    _srvTypeIANAListChanged = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } 
                    }
                } // End of Obtain registered services
            }
        } catch (ServiceLocationException se) {
            // Parse failures are logged, and the enumeration is still finished and returned below.
            SLPLogger.log("Parse error trying to create the answers for getServices method ServiceAgent getServices");
        }
        // Every path finishes the enumeration before returning it, the error path included.
        enumObject.finishEnumeration();
        return enumObject;
    }



    // ****************************** Inner classes ******************************
    /*
     * Registerable object. Includes data required to register service.
     */
    private class Service {
        // **************** Fields ****************
        private ServiceURL _serviceURL;
        /**
         * Attributes as given; they become an empty vector when the caller passes none.
         */
        private Vector _attributes;
        /**
         * Time the record was created, in milliseconds; lifetime checks subtract it from the
         * current time and divide by 1000.
         */
        private long _receiptDate;
        /**
         * Attribute text built once, in the constructor, and sent in every registration and reply.
         */
        private String _attrList;
        private boolean _permanent;

        // **************** Methods ****************
        public Service(ServiceURL serviceURL, Vector attributes, boolean permanent) {
            // Example: the attributes color with values red and blue plus a keyword x give
            // "(color=red,blue),x" after escaping; no attributes give an empty list and an empty
            // vector.
            _serviceURL = serviceURL;
            _attributes = attributes;
            _receiptDate = System.currentTimeMillis();
            _permanent = permanent;
            if ((_attributes != null) && (!_attributes.isEmpty())) {
                Enumeration eAttr;
                StringBuffer sb = new StringBuffer();
                eAttr = _attributes.elements();
                // Always true here, because the outer check has already rejected an empty vector.
                if (eAttr.hasMoreElements()) {
                    add2AttrList((ServiceLocationAttribute)eAttr.nextElement(), sb);
                    while(eAttr.hasMoreElements()) {
                        sb.append(',');
                        add2AttrList((ServiceLocationAttribute)eAttr.nextElement(), sb);
                    }
                    _attrList = sb.toString();
                }
            }
            else {
                _attrList = EMPTY_STRING;
                _attributes = new Vector();
            }
        }
        
            
        private void  add2AttrList(ServiceLocationAttribute attr, StringBuffer sb) {
            // An attribute with values is written as "(id=v1,v2)" and one without as its bare id,
            // with the id and each value escaped.
            Vector values = attr.getValues();
            if (values != null && !values.isEmpty()) {
                sb.append('(');
                sb.append(ServiceLocationAttribute.escapeId(attr.getId()));
                sb.append('=');
                sb.append(ServiceLocationAttribute.escapeValue(values.elementAt(0)));
                for (int i = 1; i < values.size(); i++) {
                    sb.append(',');
                    sb.append(ServiceLocationAttribute.escapeValue(values.elementAt(i)));
                }
                sb.append(')');
            }
            else {
                sb.append(ServiceLocationAttribute.escapeId(attr.getId()));
            }
        }
        
        /*
         * Returns the time in milliseconds from 1-1-1970 
         * at which the Service's data was stored.
         */
        public long getReceiptDate() {
            return _receiptDate;
        }

        public ServiceURL getServiceURL() {
            return _serviceURL;
        }

        public Vector getAttributes() {
            return _attributes;
        }

        public String getAttributeList() {
            return _attrList;
        }

        public boolean isPermanent() {
            return _permanent;
        }

        public String getURL() {
            String url = getServiceURL().toString();
            // register appends a scope attribute whenever configured scopes are not null, so
            // registered URLs then always get the suffix.
            if (_attributes != null && _attributes.size() > 0) {
                url = url + "/" + getAttributeList();
            }
            return url;
        }
    }

    // In order to register Services with the D.A.
    private class DARegisterer {
        // Set by stopRegisterer; the registration thread leaves its loop once it sees it.
        private volatile boolean _stopped = false;

        /**
         * Every DARegisterer starts its own registration thread, which loops until
         * stopRegisterer is called.
         */
        public DARegisterer() {
            // Do the work periodically.
            Runnable service = new Runnable() {
                    public void run() {
                        // The thread runs registerServices, which returns only when stopRegisterer
                        // has been called.
                        registerServices();
                    }
                };
            
            // It runs until stopRegisterer is called
            new Thread(service).start();
        }

        private void stopRegisterer() {
            // volatile makes the flag visible to the registration thread, which checks it around
            // each wait.
            _stopped = true;
            synchronized (_listOfDAs) {
                // Both monitors are notified because the thread may be waiting on either one:
                // first for a DA, then for services or its timed sleep.
                _listOfDAs.notifyAll();
            }
            synchronized (_lock) {
                // A thread in the middle of a registration pass finishes that pass before it sees
                // the flag.
                _lock.notifyAll();
            }
        }
            
        /**
         * @exception ServiceLocationException if it fails
         */
        public void registerWithDA(InetSocketAddress daAddress,
                                   ServiceType serviceType,
                                   URLEntry urlEntry, 
                                   String attrList, 
                                   boolean fresh, 
                                   boolean multicast,
                                   long receiptDate)
            throws ServiceLocationException {
        
            // A new XID for each call; only an acknowledgement carrying the same XID counts as the
            // reply.
            int XID = getNextXID();
            _slpConfig.getDatagramTimeouts();
            String languageTag = _slpConfig.getLocale().getLanguage();
            int errorCode = 0;

            // The SrvReg carries the configured scopes, not the DA's own scopes.
            ScopeList scopeList = _slpConfig.getScopes();
            // Obtains the bytes of the SrvReg message 
            try {
                VariableSizeSLPMessage sendSLPMsg = (VariableSizeSLPMessage)VariableSizeSLPMessage.
                    SrvReg(XID, languageTag, fresh,
                           urlEntry, 
                           serviceType.toString(), 
                           scopeList.toString(),
                           attrList, null);

                // The multicast argument only decides whether a mesh-forward extension is
                // attached; registerServices passes whether the DA is mesh-enhanced.
                if (multicast) {
                    sendSLPMsg.addExtension(SLPExtension.MeshForwardExtension(1,
                                                                              receiptDate,
                                                                              new AcceptID(0,
                                                                              daAddress.toString())));
                }

                FixedSLPMessage answerSLPMsg = (FixedSLPMessage)FixedSLPMessage.getEmptyMessage();

                boolean gotReply = false;

                Socket socket = null;

                int timeout = _slpConfig.getUnicastRequestTimeout();

                // The same timeout limits both opening the connection and each read on it.
                socket = DAConnection.getInstance().openConnection(daAddress, timeout);
                
                socket.setSoTimeout(timeout);
                
                try {
                    sendSLPMsg.sendSLPMessage(socket);
                    
                    answerSLPMsg.receiveSLPMessage(socket);
                    answerSLPMsg.parseSLPHeader();
                    
                    // Acknowledgement (function id 5) for our request
                    if ((answerSLPMsg.getFunctionId() == 5) &&
                        (answerSLPMsg.getXID() == XID)) {
                        // Any other reply, or a receive or parse error, leaves gotReply false,
                        // which becomes the no-reply exception below.
                        gotReply = true;
                        
                        answerSLPMsg.parseSLPMessageBody();
                        
                        errorCode = answerSLPMsg.getErrorCode();
                        // A zero error code marks the DA registered, which also stamps its
                        // registration time; a non-zero code marks it unregistered and notifies
                        // listeners of the failure once.
                        if (errorCode == 0) {
                            // SrvReg successful
                            synchronized (_listOfDAs){
                                DARegistrationState daStatus = (DARegistrationState) _listOfDAs.get(daAddress);
                                if (daStatus!=null) {
                                    daStatus.setRegistered(true);
                                }
                            }

                            CallBack.notifyListeners(CallBack.REGISTER_WITH_DA, daAddress.toString());
                        }
                        else {
                            synchronized (_listOfDAs){
                                DARegistrationState daStatus = (DARegistrationState) _listOfDAs.get(daAddress);
                                if (daStatus!=null) {
                                    daStatus.setRegistered(false);
                                }
                            }
                            CallBack.notifyListeners(CallBack.FAIL_REGISTER_WITH_DA, daAddress.toString());
                        }
                    }
                } catch(ServiceLocationException sle) {
                    // Receive and parse failures are turned into the no-reply case rather than
                    // passed on.
                    gotReply = false;
                } finally {
                    // The socket is closed and the reply message recycled on every way out of the
                    // exchange; errors while doing so are ignored.
                    try {
                        socket.close();
                        answerSLPMsg.recicleMsg();
                    } catch (Exception e) {}
                }                
                // Listeners hear of a failure once: here for a missing reply, and in the branch
                // above for an error code.
                if (!gotReply) {
                    CallBack.notifyListeners(CallBack.FAIL_REGISTER_WITH_DA, daAddress.toString());
                    throw new ServiceLocationException((short) 18);
                }
                if (errorCode != 0) {
                    throw new ServiceLocationException((short)errorCode);
                }
            } catch(java.lang.SecurityException e) {
                // Permission errors, ServiceLocationExceptions (passed on unchanged) and every
                // other exception, such as a connection failure, each surface as a
                // ServiceLocationException.
                throw new ServiceLocationException((short) 17);
            } catch (ServiceLocationException e) {
                throw e;
            } catch (Exception e) {
                throw new ServiceLocationException((short) 19);
            }
        }
    
        /**
         * @exception ServiceLocationException if it fails.
         */
        public void deregisterWithDA(InetSocketAddress daAddress, 
                                     URLEntry urlEntry, 
                                     String attrList, 
                                     long receiptDate)
            throws ServiceLocationException {
        
            int XID = getNextXID();
            _slpConfig.getDatagramTimeouts();
            String languageTag = _slpConfig.getLocale().getLanguage();
            int errorCode = 0;

            // Unlike registerWithDA, the mesh-forward extension is decided here from the finder's
            // information on the DA.
            DAInfo daInfo = _daFinder.getDAInfo(daAddress);
            boolean isMeshEnhanced = false;
        
            if (daInfo != null) {
                isMeshEnhanced =  daInfo.isMeshEnhanced();
            }

            ScopeList scopeList = _slpConfig.getScopes();         

            // Obtains the bytes of the SrvDeReg message 
            try {
                // The deregistration also carries the configured scopes, together with the given
                // URL entry and attribute list.
                VariableSizeSLPMessage sendSLPMsg = (VariableSizeSLPMessage)
                    VariableSizeSLPMessage.SrvDeReg(XID, languageTag, 
                                                    scopeList.toString(),
                                                    urlEntry,
                                                    attrList);

                if (isMeshEnhanced) {
                    sendSLPMsg.addExtension(SLPExtension.MeshForwardExtension(1,
                                                                              receiptDate,
                                                                              new AcceptID(0,
                                                                                           daAddress.toString())));
                }
            
                FixedSLPMessage answerSLPMsg = (FixedSLPMessage)FixedSLPMessage.getEmptyMessage();

                boolean gotReply = false;

                Socket socket = null;

                int timeout = _slpConfig.getUnicastRequestTimeout();

                socket = DAConnection.getInstance().openConnection(daAddress, timeout);
                
                socket.setSoTimeout(timeout);
                
                try {
                    sendSLPMsg.sendSLPMessage(socket);
                    
                    answerSLPMsg.receiveSLPMessage(socket);
                    answerSLPMsg.parseSLPHeader();
                    
                    // Acknowledgement (function id 5) for our request
                    if ((answerSLPMsg.getFunctionId() == 5) &&
                        (answerSLPMsg.getXID() == XID)) {
                        gotReply = true;
                        
                        answerSLPMsg.parseSLPMessageBody();
                        
                        errorCode = answerSLPMsg.getErrorCode();

                        // A successful deregistration marks this DA as not registered and clears
                        // its registration time.
                        if (errorCode == 0) {
                            synchronized (_listOfDAs){
                                DARegistrationState daStatus = (DARegistrationState) _listOfDAs.get(daAddress);
                                if (daStatus!=null) {
                                    daStatus.setRegistered(false);
                                }
                            }
                            CallBack.notifyListeners(CallBack.DEREGISTER_WITH_DA, daAddress.toString());
                        }
                    }
                } catch(ServiceLocationException sle) {
                    gotReply = false;
                } finally {
                    try {
                        socket.close();
                        answerSLPMsg.recicleMsg();
                    } catch (Exception e) {}
                }
                
                // A missing reply and a non-zero error code each notify listeners once and then
                // throw.
                if (!gotReply) {
                    CallBack.notifyListeners(CallBack.FAIL_DEREGISTER_WITH_DA, daAddress.toString());
                    throw new ServiceLocationException((short) 18);
                }
                if (errorCode != 0) {
                    CallBack.notifyListeners(CallBack.FAIL_DEREGISTER_WITH_DA, daAddress.toString());
                    throw new ServiceLocationException((short)errorCode);
                }
            } catch(java.lang.SecurityException e) {
                throw new ServiceLocationException((short) 17);
            } catch (ServiceLocationException e) {
                throw e;
            } catch (Exception e) {
                throw new ServiceLocationException((short) 19);
            }
        }
       
        /**
         * Registers services with DAs
         */
        private void registerServices() {
            // Works in two phases: first it waits for a usable DA, then it loops over registration
            // passes until stopped.
            Vector daList;
            long minTimer;
            //It waits until a DA is found.
            synchronized (_listOfDAs) {
                try {
                    // getListOfDAs locks _listOfDAs again inside this block, which Java allows
                    // because monitors are reentrant. A DA without finder information does not end
                    // the wait.
                    daList = getListOfDAs();
                    while((daList == null || daList.size() == 0) && !_stopped) {
                        _listOfDAs.wait();
                        daList = getListOfDAs();
                    }
                } catch(InterruptedException e) {
                }
            }

            // The whole pass, network I/O included, runs holding _lock, so register and DAReboot
            // block until the thread reaches its wait.
            synchronized (_lock) {
                while(!_stopped) {
                    try {
                        // minTimer starts at 0 on each pass and ends as the sleep length for this
                        // pass.
                        minTimer = 0;
                        // First wait until a service registration occurs
                        while (_servicesToRegister.isEmpty() && !_stopped) {
                            // Loops because wait can return without a notify; it continues only
                            // once a service exists or the registerer is stopped.
                            _lock.wait();
                        }
                        // Checked right after the wait, so a stop that arrives while no services
                        // exist ends the thread without another pass.
                        if (_stopped) {
                            break;
                        }
                        // The DA list is recomputed on every pass, so DAs found or lost in between
                        // are taken into account.
                        daList = getListOfDAs();
                        if ((daList != null)) {
                            ServiceURL servURL = null;
                            URLEntry urlEntry = null;
                            Service service;                            
                            Enumeration iter = _servicesToRegister.keys();
                            // Start of the pass, used below to take the time spent sending out of
                            // the sleep.
                            long currTime = System.currentTimeMillis();
                            while(iter.hasMoreElements()) {
                                servURL = (ServiceURL) iter.nextElement();
                                service  = (Service) _servicesToRegister.get(servURL);
                                urlEntry = null;
                                if (service != null && service.isPermanent()) {
                                    urlEntry = new URLEntry(servURL.getLifetime(), service.getURL(), null);
                                } else {
                                    // If it has expired, remove from list
                                    long currTimestamp = System.currentTimeMillis();
                                    if (service != null) {                                    
                                        // Here lifetime means elapsed seconds, not remaining ones.
                                        // Example: lifetime 300 and 250.9 seconds elapsed gives
                                        // 250, so the entry carries 50; at 300 elapsed the service
                                        // is removed.
                                        int lifetime = (int) ((currTimestamp - service.getReceiptDate()) / 1000);
                                        
                                        if (lifetime < servURL.getLifetime()) {
                                            // Create entry
                                            urlEntry = new URLEntry(servURL.getLifetime() - lifetime, service.getURL(), null);
                                        }
                                        else { 
                                            _servicesToRegister.remove(servURL);
                                            // Update URL vector
                                            Vector vURLs = (Vector) _serviceTypeIndex.get(servURL.getServiceType());
                                            if(vURLs != null) {
                                                vURLs.remove(servURL);
                                                if (vURLs.isEmpty()) {
                                                    synchronized (_serviceTypeIndex) {
                                                        // If srvtype was in index, srvtype.. lists need to be regenerated
                                                        _serviceTypeIndex.remove(servURL.getServiceType());
                                                        _srvTypeListChanged = true;
                                                        if (servURL.getServiceType().isNADefault()) {
                                                            // Regenerate also list of IANA service types
                                                            _srvTypeIANAListChanged = true;
                                                        }
                                                    }
                                                }
                                            }
                                            SLPLogger.log("Lifetime expired: " + servURL);
                                        }
                                    } // service != null
                                }
                                // Only a live service with a built entry is sent; an expired one
                                // adds nothing to minTimer.
                                if (urlEntry != null && service != null){
                                    long currentReceiptDate = System.currentTimeMillis();
                                    // With an empty DA list the loop is skipped, and only the
                                    // failed DAs are retried below.
                                    if (daList.size() > 0 )
                                        for (int i = 0; i < daList.size(); i++) {
                                            // When something goes wrong the daList changes.
                                            InetSocketAddress daInet = (InetSocketAddress)daList.elementAt(i);
                                            boolean daIsMeshEnhanced = false;
                                            DAInfo daInfo = _daFinder.getDAInfo(daInet);
                                            if (daInfo != null) {
                                                daIsMeshEnhanced = daInfo.isMeshEnhanced();
                                            }

                                            // Start registration.
                                            try {
                                                SLPLogger.log("Register with DA: " + daInet + "  url key: " + servURL.getServiceType() + "://" + servURL.getHost() + ":" + servURL.getPort());
                                                try {
                                                    // Mesh-enhanced DAs get the mesh-forward extension,
                                                    // through the multicast argument.
                                                    registerWithDA(daInet, servURL.getServiceType(), urlEntry,
                                                                   service.getAttributeList(), true, daIsMeshEnhanced,
                                                                   currentReceiptDate);                                                    
                                                } catch (ServiceLocationException se1) {
                                                    // Try it again after a tenth of the lifetime
                                                    long waitTime = (long)((double)servURL.getLifetime() * 1000 * 0.1);
                                                    if (waitTime > 1000) {
                                                         SLPLogger.log("Registration failed. Try again in: " + waitTime/1000 + " seconds.");
                                                        Thread.currentThread().sleep(waitTime);
                                                        currentReceiptDate = System.currentTimeMillis();
                                                        registerWithDA(daInet, servURL.getServiceType(), urlEntry,
                                                                       service.getAttributeList(), true, daIsMeshEnhanced,
                                                                       currentReceiptDate);
                                                    }
                                                    else {
                                                        SLPLogger.log("Registration failed. Lifetime is too short to try again.");
                                                        throw se1;
                                                    }
                                                }
                                            }
                                            catch (ServiceLocationException se) {
                                                SLPLogger.log("SrvReg failed: (" + servURL + "), DA "+ ((InetSocketAddress)daList.elementAt(i)).toString());
                                                SLPLogger.log("" + se);

                                                // Something wrong has happened. We notify the DAFinder.
                                                _goneDAs.put(daInet, daInfo);
                                                noAnswerFromDA(daInet);
                                                daList.remove(daInet);
                                                // Next time check again the list.
                                                i--;
                                            
                                                // If a DA does not respond we recalculate His list.
                                                if (daIsMeshEnhanced) {
                                                    SLPLogger.log("Recalculating DA list for registering.");
                                                    ScopeList sList = null;
                                                    if (daInfo != null) {
                                                        sList = daInfo.getScopeList();
                                                    }
                                                    else {
                                                        sList = _slpConfig.getScopes();
                                                    }
                                                    // The failed DA's scopes, or the configured ones
                                                    // when no DAInfo exists, pick replacements; new DAs
                                                    // are appended and tried later in this loop.
                                                    Vector newDAList = getListOfDAs(sList);
                                                    //Forces DAs containing scopes currently in use for this service
                                                    if (newDAList != null) {
                                                        for (int l = 0; l < newDAList.size(); l++) {
                                                            Object obj = newDAList.elementAt(l);
                                                            if (!daList.contains(obj)) {
                                                                daList.addElement(obj);
                                                            }
                                                        }
                                                    }
                                                }
                                                else {
                                                    SLPLogger.log("It is not necessary to recalculate list: Unreachable DA is not mesh-enhanced.");
                                                }
                                            }
                                        }
                                                           
                                    // If an unreachable DA was found then we try to reregister the service with lost daAddresses
                                    if (_goneDAs.size() > 0) {
                                        SLPLogger.log("Try to register with failed DAs again: ");
                                        Enumeration goneDAList = _goneDAs.keys();
                                        while (goneDAList.hasMoreElements()) {
                                            InetSocketAddress daInet = (InetSocketAddress)goneDAList.nextElement();
                                            DAInfo daInfo = (DAInfo) _goneDAs.get(daInet);
                                            boolean daIsMeshEnhanced = false;
                                            if (daInfo != null) {
                                                daIsMeshEnhanced = daInfo.isMeshEnhanced();
                                            }
                                            

                                            // Service reStart registration process.
                                            try {
                                                SLPLogger.log("Trying to register with: " + daInet);
                                                registerWithDA(daInet, servURL.getServiceType(),
                                                               urlEntry, service.getAttributeList(), true, daIsMeshEnhanced,
                                                               currentReceiptDate);
                                                // A success leaves the DA in _goneDAs; only
                                                // newDAFound or the failure branch below take
                                                // entries out.
                                                SLPLogger.log("Succesfully registered with: " + daInet);
                                            }
                                            catch (ServiceLocationException se) {
                                                SLPLogger.log("The DA is still down.");
                                                SLPLogger.log("SrvReg failed: (" + servURL + "), DA "+ daInet);
                                                SLPLogger.log("" + se);
                                                //if not found then delete this DAAddress from garbage list.
                                                // Find this DA in our preconfigured list.
                                                boolean found = false;
                                                for (int i = 0; i < _slpConfig.getDAAddresses().getNumberOfElements() && found == false; i++) {
                                                    String daStringAdress = _slpConfig.getDAAddresses().getElementAt(i);
                                                    StringTokenizer st = new StringTokenizer(daStringAdress,":");
                                                    // Hostname
                                                    String daAdress = st.nextToken();
                                                    int port = -1;
                                                    // port ?
                                                    if (st.hasMoreTokens()) {
                                                        port = Integer.parseInt(st.nextToken());
                                                    } else {
                                                        port = _slpConfig.getPort();
                                                    }
                                                    InetSocketAddress sPreconfiguredAdress = new InetSocketAddress(InetAddress.getByName(daAdress), port);
                                                    if (sPreconfiguredAdress.equals(daInet)) {
                                                        found = true;
                                                    }
                                                    
                                                }
                                                
                                                // A preconfigured DA stays in _goneDAs and is
                                                // retried on every pass; any other DA is dropped
                                                // after a failed retry.
                                                if (found == false) {
                                                    SLPLogger.log("Removing no preconfigured DA: " + daInet);
                                                    _goneDAs.remove(daInet);
                                                }
                                            }
                                        }
                                    }
                                    // minTimer keeps the shortest lifetime of the services that
                                    // get an entry, so the sleep below follows the shortest one.
                                    long timer = servURL.getLifetime() * 1000;
                                    if (minTimer == 0 || timer < minTimer) {
                                        minTimer = timer;
                                    }
                                }
                            }
                            // Substracts the time it took to send one advertisement per service type
                            // and a bound on the timer to account network delays
                            minTimer = minTimer - (System.currentTimeMillis() - currTime) - (long)(0.2 * minTimer);
                            // It will wait for minimum 1 second to register again                    
                            if (minTimer < 1000) {
                                // When every service has expired, minTimer stays 0 and goes
                                // negative above, so the floor makes the thread sleep one second.
                                minTimer = 1000;
                            }
                        }

                        SLPLogger.log("Registration thread is going to sleep: " + minTimer/1000 + " seconds.");
                        // The timed wait releases _lock; a notify from register or stopRegisterer
                        // ends it early, so a new service is registered without waiting for the
                        // timer.
                        _lock.wait(minTimer);
                        SLPLogger.log("Resumming registration thread.");
                    } catch(InterruptedException e) {
                    } catch(Exception ee) {
                        // Any other failure in a pass is logged, and the loop then starts its next
                        // pass.
                        SLPLogger.log(ee);
                    }
                } //End of while(!_stopped)
            }
        }
    }
    
    /**
     * Per-DA value stored in _listOfDAs: whether the DA holds our registrations and when that last
     * succeeded.
     */
    private class DARegistrationState {
        private long _lastRegistration;
        private boolean _registered = false;

        public DARegistrationState() {
            // A new state is unregistered with time 0, the same as setRegistered(false).
            _lastRegistration = 0;
        }

        public boolean isRegistered() {
            return _registered;
        }

        public long getLastRegistrationTime() {
            return _lastRegistration;
        }

        public void setRegistered(boolean isRegistered) {
            // true stamps the current time and false resets it to 0, so a time of 0 means not
            // registered.
            _registered = isRegistered;

            if (_registered) {
                _lastRegistration = System.currentTimeMillis();
            }
            else {
                _lastRegistration = 0;
            }
        }
    }
    

    /*
     * Handles each SLP message in a different Thread. Performs
     * parsing and sends the answers to the slp client. 
     */
    private class SLPMessageHandler implements Runnable {
        
        //**************** Fields ****************
        protected SLPMessage _slpMsg;
        private Object lck = new Object();
        
        //**************** Methods ****************
        public SLPMessageHandler(SLPMessage slpMsg) {
            // Only stores the message; its header is parsed in run, on the thread that runs the
            // handler.
            _slpMsg = slpMsg;
        }
        
        public void run() {
            try {
                // The header is parsed first because the function id chooses how the message is
                // handled.
                _slpMsg.parseSLPHeader();
                
                switch (_slpMsg.getFunctionId()) {
                    case 1: // SrvRqst
                        // A request whose source is this agent's interface and SLP port came from
                        // its own socket, so it is recycled without an answer.
                        if ((((FixedSLPMessage) _slpMsg).getPortNumber() == _slpConfig.getPort()) &&
                            ((((FixedSLPMessage) _slpMsg).getInetAddress().equals(_localInetAddress)))) {
                            ((FixedSLPMessage) _slpMsg).recicleMsg();
                            break;
                        }
                        // When this process hosts a directory agent, the DA answers first; if
                        // answerDiscovery returns true, the service agent does not answer as well.
                        if (_daService != null && _daService.answerDiscovery(_slpMsg, _slpSocket)) {
                            break;
                        }
                        attendSrvRqst();
                        break;

                    // Messages with this function id are recycled with no other action.
                    case 6:
                        ((FixedSLPMessage) _slpMsg).recicleMsg();
                        break;

                    // The DAAdvert goes to the finder and is not recycled here.
                    case 8:
                        // new DA has been found
                        _daFinder.DAAdvertReceived(_slpMsg);
                        break;

                    case 9: // SrvTypeRqst
                        if ((((FixedSLPMessage) _slpMsg).getPortNumber() == _slpConfig.getPort()) &&
                            ((((FixedSLPMessage) _slpMsg).getInetAddress().equals(_localInetAddress)))) {
                            ((FixedSLPMessage) _slpMsg).recicleMsg();
                            break;
                        }

                        // The same self-source check as for SrvRqst has already been applied.
                        attendSrvTypeRqst();
                        break; 

                    // Any other function id is recycled without a reply.
                    default :
                        ((FixedSLPMessage) _slpMsg).recicleMsg();
                }
            } catch (ServiceLocationException se ) {
                // Header or handling errors are only logged.
                SLPLogger.log(se);
            }        
        }
        
        private void attendSrvTypeRqst() {
            FixedSLPMessage slpMsg = (FixedSLPMessage) _slpMsg;
            try {
                // The body is parsed first; parse failures fall into the empty catch below, and
                // the request is then recycled.
                slpMsg.parseSLPMessageBody();
                ScopeList scopeList = new ScopeList(_slpMsg.getScopeList());                     
                // Match scope, and skip requests that already list us as previous responder
                if (!_servicesToRegister.isEmpty() && _slpConfig.getScopes().shareScopes(scopeList)
                        && !isPreviousResponder(_slpMsg.getPRList())) {
                    String na = _slpMsg.getNamingAuthority();
                    String sTypeList;
                    // "*" returns every registered type and an empty naming authority returns only
                    // the default ones, both from the caches.
                    if (na.equals("*")) {
                        sTypeList = getServiceTypeList();
                    }
                    else if (na.equals(EMPTY_STRING)) {
                        sTypeList = getIANAServiceTypeList();
                    }
                    else {
                        // Any other naming authority is matched ignoring case, and the list is
                        // built fresh each time instead of being cached.
                        Enumeration eEnum = _serviceTypeIndex.keys();
                        StringBuffer sb = new StringBuffer();
                        boolean first = true;

                        while (eEnum.hasMoreElements()) {
                            ServiceType st = (ServiceType)eEnum.nextElement();
                            if (na.equalsIgnoreCase(st.getNamingAuthority())) {
                                if (!first) {
                                    sb.append(',');
                                }
                                sb.append(st);
                                first = false;
                            }
                        }
                        sTypeList = sb.toString();
                    }
                        
                    // Don't respond if no services and request is multicast
                    if (!slpMsg.isRequestMulticast() || !sTypeList.equals(EMPTY_STRING)) {
                        FixedSLPMessage answer = (FixedSLPMessage)
                            FixedSLPMessage.SrvTypeRply(_slpMsg.getXID(),
                                                        _slpConfig.getLocale().getLanguage(),
                                                        0, sTypeList);
                            
                        if (answer != null) {
                            try {
                                // We send it by our original datagram socket.
                                answer.sendSLPMessage(_slpSocket, slpMsg.getInetAddress(), slpMsg.getPortNumber());
                            } 
                            catch (ServiceLocationException se) {
                            }
                            answer.recicleMsg();
                        }
                    }
                } 
            }
            catch (ServiceLocationException se){
            }
            // The request is recycled on every path through this method, including failures.
            slpMsg.recicleMsg();            
        }

        private void attendSrvRqst() {
            FixedSLPMessage slpMsg = (FixedSLPMessage) _slpMsg;
            try {
                // First match scope try to detect if it has to be attended
                if (!_servicesToRegister.isEmpty()) {
                    _slpMsg.parseSLPMessageBody();

                    // No SrvRqst for service:directory-agent, nor for requests that already list us.
                    if (!_slpMsg.getServiceType().equalsIgnoreCase(DA_SERVICE_TYPE)
                            && !isPreviousResponder(_slpMsg.getPRList())) {

                        // Requesting service-agent
                        if (_slpMsg.getServiceType().equalsIgnoreCase(SA_SERVICE_TYPE)) {
                            // Match Scope
                            ScopeList requestedScopeList = new ScopeList(slpMsg.getScopeList());
                            // The SA's own advertisement is sent only when the scopes overlap, and
                            // it carries LOCAL_SA_URL, the configured scope string and the SA
                            // attributes.
                            if (_slpConfig.getScopes().shareScopes(requestedScopeList)) {
                                // Send the answer.
                                FixedSLPMessage answer = (FixedSLPMessage)
                                    FixedSLPMessage.SAAdvert(_slpMsg.getXID(),
                                                             _slpConfig.getLocale().getLanguage(),
                                                             LOCAL_SA_URL,
                                                             _slpConfig.getScopeString(),
                                                             _slpConfig.getSAAttributes(),
                                                             null);
                                try {
                                    answer.sendSLPMessage(_slpSocket, slpMsg.getInetAddress(), slpMsg.getPortNumber());
                                }
                                catch (ServiceLocationException se) {
                                }
                                answer.recicleMsg();
                            } 
                        }
                        else {
                            //Match scope
                            ScopeList scopeList = _slpConfig.getScopes();
                            ScopeList requestedScopeList = new ScopeList(_slpMsg.getScopeList());
                            
                            // When no configured scope overlaps the requested ones, even a unicast
                            // request gets no reply.
                            if (scopeList.shareScopes(requestedScopeList)) {
                                ServiceType availableSrvType = new ServiceType(slpMsg.getServiceType());
                                Vector vURLs = (Vector) _serviceTypeIndex.get(availableSrvType);

                                Vector urlEntries = new Vector();
                                long currTime = System.currentTimeMillis();
                                ServiceURL servURL;
                                Service service;

                                // Offer a list of registered URLs.
                                if ((!slpMsg.isRequestMulticast()) ||
                                     ((vURLs != null) && (vURLs.size() > 0))) {
                                    if (vURLs != null) {
                                        urlEntries = new Vector(vURLs.size());
                                        for (int j = 0; j < vURLs.size(); j++ ) {
                                            servURL = (ServiceURL)vURLs.elementAt(j);
                                            service = (Service) _servicesToRegister.get(servURL);

                                            // A permanent service is offered with its configured
                                            // lifetime.
                                            if (service != null && service.isPermanent()) {
                                                urlEntries.addElement(new URLEntry(servURL.getLifetime(), service.getURL(),null));
                                            }
                                            else {
                                                if (service != null) {
                                                    // Valid amount of life.
                                                    int lifetime = servURL.getLifetime() - (int)((currTime - service.getReceiptDate()) / 1000);
                                                    if (lifetime > 0) {
                                                        urlEntries.addElement(new URLEntry(lifetime, service.getURL(),null));
                                                    }
                                                    else {
                                                        // Lifetime expired. Remove from lists.
                                                        _servicesToRegister.remove(servURL);
                                                        // Update URL vector
                                                        if (vURLs != null) {        
                                                            vURLs.remove(servURL);
                                                            if (vURLs.isEmpty()) {
                                                                synchronized (_serviceTypeIndex) {
                                                                    // If srvtype was in index, srvtype.. lists need to be regenerated
                                                                    _serviceTypeIndex.remove(servURL.getServiceType());
                                                                    _srvTypeListChanged = true;
                                                                    if (servURL.getServiceType().isNADefault()) {
                                                                        // Regenerate also list of IANA service types
                                                                        _srvTypeIANAListChanged = true;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } 
                                        }
                                    }
                                    // The reply carries error code 0 and may hold no entries.
                                    FixedSLPMessage answer = (FixedSLPMessage)
                                        FixedSLPMessage.SrvRply(_slpMsg.getXID(),
                                                                _slpConfig.getLocale().getLanguage(),
                                                                0, urlEntries);
                                    if (answer != null) {
                                        try {
                                            answer.sendSLPMessage(_slpSocket, slpMsg.getInetAddress(), slpMsg.getPortNumber());
                                        }
                                        catch (ServiceLocationException se) {
                                        }
                                        answer.recicleMsg();
                                    }
                                } 
                            }
                        }
                    }
                }
            } 
            catch (ServiceLocationException se){
                // Only this error code gets an error reply, and only to a unicast request; every
                // other failure is dropped silently.
                if (se.getErrorCode() == 2) {
                    // Answer only for Unicast messages.
                    if (!_slpMsg.isRequestMulticast()) {
                        FixedSLPMessage answer = (FixedSLPMessage)
                            FixedSLPMessage.SrvRply(_slpMsg.getXID(),
                                                    _slpConfig.getLocale().getLanguage(),
                                                    se.getErrorCode(), null);
                        if (answer != null) {
                            try {
                                answer.sendSLPMessage(_slpSocket, slpMsg.getInetAddress(), slpMsg.getPortNumber());
                            } catch (ServiceLocationException sle) {
                            }
                            answer.recicleMsg();
                        }
                    }
                }
            }
            // The request is recycled once handling ends, and each reply above is recycled right
            // after it is sent.
            slpMsg.recicleMsg();
        }
    }
}

/*
 * Keeps an in-memory, per-service-type table of discovered servers and keeps listeners and a disk
 * cache in step with it. Servers enter from SLP lookups, from the cache, or from user additions,
 * and all of them go through addServer(ServerEntry, boolean), which merges duplicates and applies
 * scope filtering. Each add, update or removal of an entry sends a numbered ServerEvent to that
 * type's listeners on the thread pool and writes the change to ServerCache. Scheduled location,
 * status and cache tasks drive refreshes for each service type. init must run before getInstance,
 * because the single instance reads the stored settings when it is built.
 */
package nlk.serverManager;

import edu.cyverix.utils.AppSettings;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.cmapSrvLoc.ServerLocationManager;
import nlk.cmapSrvLoc.ServerLocator;
import nlk.serverManager.util.TaskManager;
import nlk.serverManager.util.ThreadPool;

public class ServerListManager implements CacheListener {

    private static final int INTERNAL_VERSION = 1;
    private static final int PUBLIC_VERSION = 2;
    private static final int COMMERCIAL_VERSION = 3;

    /**
     * Picks which of the three version constants the is*Version queries report; with
     * PUBLIC_VERSION only isPublicVersion returns true.
     */
    private static final int BUILD_VERSION = PUBLIC_VERSION;

    /**
     * Checked by log; while true, every log line is printed to standard output with an "SLM: "
     * prefix.
     */
    public static final boolean DEBUG = true;

    public static final boolean SLP_DISABLED = false;

    public static final boolean PING_DISABLED = false;

    /**
     * Two days in milliseconds: 2 * 24 * 60 * 60 * 1000 = 172,800,000. This fits in an int, so the
     * product does not overflow. The constructor hands it to ServerCache as the entry lifetime.
     */
    public static final long CACHE_LIFETIME = 2 * 24 * 60 * 60 * 1000;

    /**
     * Handed unchanged to PingerTaskFactory for every newly added entry.
     */
    public static final int[] TIMEOUT_ARRAY = { 10000, 45000 };

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static ServerListManager _serverListManager = null;

    private static AppSettings _settings;
    private static boolean _inited = false;

    /**
     * Maps a service type string to its ServerList, whose entries are keyed by ServerInfo key.
     * Lists are created on first add and dropped only by removeAllServers.
     */
    private Hashtable _serverLists;

    private TaskManager _locationTaskManager;
    private TaskManager _statusTaskManager;
    private TaskManager _cacheTaskManager;

    private ListenerListManager _listenerListManager;
    private ThreadPool _threadPool;

    private ServerCache _serverCache;
    /**
     * This field initializer runs before the constructor body and reads the static _settings. A
     * configuration built before init would therefore see null, and getInstance prevents that by
     * refusing to build the instance until init has run.
     */
    private SLMConfig _slmConfig = new SLMConfig(_settings);

    /**
     * Builds one TaskManager each for location, status and cache tasks, so removeServerListener
     * can cancel each kind separately by service type. The cache file path comes from the config,
     * and this instance is registered as the cache's listener so expiries come back through
     * entryHasExpired.
     */
    private ServerListManager() throws Exception {
        _serverLists = new Hashtable();
        _listenerListManager = new ListenerListManager();
        _locationTaskManager = new TaskManager();
        _statusTaskManager = new TaskManager();
        _cacheTaskManager = new TaskManager();
        _threadPool = new ThreadPool(10, 20);

        long cacheLifetime = CACHE_LIFETIME;

        String cacheFile = _slmConfig.getCacheFilePathname();

        _serverCache = new ServerCache(cacheFile, cacheLifetime, this);
    }

    /**
     * Accepts settings once. A later call only prints a notice and keeps the first settings. A
     * null argument throws before the flag is set, so init can be retried afterwards.
     */
    public static void init(AppSettings settings) {
        if (_inited) {
            System.out.println("ServerListManager is already initialized.");
            return;
        }
        if (settings == null) {
            throw new NullPointerException("settings");
        }
        _settings = settings;
        _inited = true;
    }

    /**
     * Creates the instance on first use under the class lock. Any exception from the constructor,
     * for example from ServerCache, reaches the caller and leaves the singleton null, so the next
     * call tries again.
     */
    public synchronized static ServerListManager getInstance()
            throws Exception {
        if (!_inited) {
            throw new Exception("ServerListManager"
                    + " hasn't been initialized. Call init() first.");
        }

        if (_serverListManager == null) {
            _serverListManager = new ServerListManager();
        }

        return _serverListManager;
    }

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
     * Queries SLP directly rather than the cached table. When a scope list is configured it is
     * split into tokens and passed to the locator; otherwise the locator's own default scope is
     * used.
     */
    public Enumeration getListOfServers(String serviceType) throws Exception {
        log("Get list of servers from SLP: " + serviceType);
        ServerLocator locator = ServerLocationManager.getLocator();
        String scopeString = _slmConfig.getScopeList();
        if (scopeString != null) {
            log("Scope: " + scopeString);
            return locator.getListOfServers(serviceType, getScopeListVector());
        } else {
            log("Use default scope from the SLP configuration file.");
            return locator.getListOfServers(serviceType);
        }
    }

    /**
     * Returns the ServerInfo held by each stored entry, in the list's enumeration order. An
     * unknown service type gives an empty enumeration, not null.
     */
    public Enumeration getCachedListOfServers(String serviceType) {
        Vector servers = new Vector();
        ServerList list = getServerList(serviceType);

        if (list != null) {
            Enumeration eEntries = list.elements();

            while (eEntries.hasMoreElements()) {
                ServerEntry entry = (ServerEntry) eEntries.nextElement();

                servers.add(entry.getServerInfoRef());
            }
        }

        return servers.elements();
    }

    /**
     * Like getCachedListOfServers, but each element is built with ServerEntry.getCopy and keeps
     * source information alongside the server info.
     */
    public Enumeration getCachedListOfServerEntries(String serviceType) {
        Vector entries = new Vector();
        ServerList list = getServerList(serviceType);

        if (list != null) {
            Enumeration eEntries = list.elements();

            while (eEntries.hasMoreElements()) {
                ServerEntry entry = (ServerEntry) eEntries.nextElement();

                entries.add(entry.getCopy());
            }
        }

        return entries.elements();

    }

    /**
     * The order matters here. The new scopes are saved first, so pruning removes entries outside
     * them, except user-added ones, because pruning does not force. Then every remaining service
     * type is refreshed so that servers in the new scopes can be found.
     */
    public void setScopeList(String scopes) {
        log("Set scope list to: " + scopes);
        _slmConfig.setScopeList(scopes);
        removeAllServersByScope(getScopeListVector());
        refreshAll();
    }

    public String getScopeList() {
        return _slmConfig.getScopeList();
    }

    public String getDefaultScopeList() {
        return _slmConfig.getDefaultScopeList();
    }

    /**
     * Splits the configured scope string on commas and spaces; a null scope list gives an empty
     * Vector.
     */
    public Vector getScopeListVector() {
        return stringListToVector(getScopeList());
    }

    public void setDSList(String addyList) {
        log("Set DS list to: " + addyList);
        _slmConfig.setDSList(addyList);

    }

    public String getDSList() {
        return _slmConfig.getDSList();
    }

    public String getDefaultDSList() {
        return _slmConfig.getDefaultDSList();
    }

    public int getSLPPort() {
        return _slmConfig.getSLPPort();
    }


    /**
     * Registers the listener, then replays cached entries for the type with fromCache set. The
     * location task runs immediately and then every locationInterval. The status task waits one
     * full statusInterval before its first run. A cache task is always scheduled with delay and
     * period of twice statusInterval; for example, 30000 gives 60000. Every call schedules new
     * tasks, even for a type that already has listeners.
     */
    public void addServerListener(String serviceType, ServerListener listener,
            long locationInterval, long statusInterval) {
        log("Add server listener " + listener + ", service type: "
                + serviceType);

        _listenerListManager.addServerListener(serviceType, listener,
                locationInterval, statusInterval);

        loadCache(serviceType);


        if (locationInterval > 0) {
            LocationTask locTask = new LocationTask(this, serviceType);
            _locationTaskManager.scheduleAtFixedRate(locTask, 0,
                    locationInterval);
            log("Location task created: " + locationInterval + " millis.");
        }

        if (statusInterval > 0) {
            StatusTask statusTask = new StatusTask(this, serviceType);
            _statusTaskManager.scheduleAtFixedRate(statusTask, statusInterval,
                    statusInterval);
            log("Status task created: " + statusInterval + " millis.");
        }

        CacheTask cacheTask = new CacheTask(_serverCache, serviceType);
        _cacheTaskManager.scheduleAtFixedRate(cacheTask, statusInterval * 2,
                statusInterval * 2);

    }

    /**
     * Tasks are cancelled per service type, and only once the last listener for that type has
     * gone; until then the shared tasks keep running for the remaining listeners.
     */
    public void removeServerListener(String serviceType,
            ServerListener listener) {
        log("Remove listener: " + listener + ", service type: " + serviceType);

        _listenerListManager.removeServerListener(serviceType, listener);

        if (!_listenerListManager.hasListeners(serviceType)) {
            log("Canceling all tasks for listener: " + listener);

            _locationTaskManager.cancelTask(serviceType);
            _statusTaskManager.cancelTask(serviceType);
            _cacheTaskManager.cancelTask(serviceType);
        }
    }

    public void addServer(ServerInfo server) {
        server = checkForLocalServerInfo(server);

        log("Add server: " + server.getKey() + ":"
                + server.getWebserverPortNumber());

        ServerEntry entry = null;



        ServerList sl = (ServerList) _serverLists.get(server.getServiceType());

        if (sl != null) {
            ServerEntry origEntry = sl.get(server.getKey());

            if (origEntry != null) {
                entry = origEntry.getCopy();

                // The flag is set on a copy, so addServer sees the changed source and stores it.
                entry.getSourceInfoRef().setFoundViaUserAdded(true);
            }
        }

        if (entry == null) {
            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.setFoundViaUserAdded(true);
            entry = new ServerEntry(server, sourceInfo);
        }

        addServer(entry);
    }

    /**
     * Forced removal, so user-added entries are removed as well; unknown types or keys are
     * ignored.
     */
    public void removeServer(ServerInfo server) {
        log("Remove server: " + server.getKey());

        ServerList sl = (ServerList) _serverLists.get(server.getServiceType());
        if (sl != null) {
            ServerEntry entry = sl.get(server.getKey());

            if (entry != null) {
                removeServerEntry(entry, true);
            }
        }
    }

    /**
     * Holds the table lock while every entry is removed with force, each one notifying listeners
     * and uncaching. The type's list is then dropped, so later adds create a fresh list.
     */
    public void removeAllServers(String serviceType) {
        log("Remove all servers: " + serviceType);

        synchronized (_serverLists) {
            ServerList sl = (ServerList) _serverLists.get(serviceType);

            if (sl == null) {
                return;
            }

            Enumeration eServers = sl.elements();

            while (eServers.hasMoreElements()) {
                ServerEntry sEntry = (ServerEntry) eServers.nextElement();

                removeServerEntry(sEntry, true);
            }

            _serverLists.remove(serviceType);
        }
    }

    /**
     * Applies the scope pruning below to every service type currently in the table.
     */
    public void removeAllServersByScope(Vector scopeList) {
        Enumeration keys = _serverLists.keys();

        while (keys.hasMoreElements()) {
            String serviceType = (String) keys.nextElement();
            removeAllServersByScope(serviceType, scopeList);
        }
    }

    /**
     * Drops entries with no scope or with none of their scope tokens in scopeList. Removal is not
     * forced, so user-added entries survive even when they are out of scope.
     */
    public void removeAllServersByScope(String serviceType, Vector scopeList) {
        log("Remove all servers " + serviceType
                + " that don't belong to scope: " + scopeList);

        ServerList sl = (ServerList) _serverLists.get(serviceType);

        if (sl != null) {
            synchronized (sl) {
                Enumeration eServers = sl.elements();

                while (eServers.hasMoreElements()) {
                    ServerEntry sEntry = (ServerEntry) eServers.nextElement();

                    String scope = sEntry.getScope();

                    if (scope == null || !containsScope(sEntry, scopeList)) {
                        removeServerEntry(sEntry, false);
                    }
                }
            }

            return;
        }
    }

    /**
     * Called by ServerCache when a cached entry outlives CACHE_LIFETIME. The live entry is looked
     * up again by key, because the live entry rather than the cache's one is what gets removed.
     * Removal is not forced, so user-added servers do not expire.
     */
    public void entryHasExpired(ServerEntry sEntry) {
        log("Cached entry has expired: " + sEntry.getKey());

        String serviceType = sEntry.getServiceType();
        ServerList sl = (ServerList) _serverLists.get(serviceType);

        if (sl != null) {
            ServerEntry localEntry = sl.get(sEntry.getKey());

            if (localEntry != null) {
                removeServerEntry(localEntry, false);
            }
        }
    }

    /**
     * Forces an immediate location lookup and status check for one type, apart from the periodic
     * schedule.
     */
    public void refresh(String serviceType) {
        log("Refresh: " + serviceType);

        LocationTask locationTask = new LocationTask(this, serviceType);
        _locationTaskManager.scheduleNow(locationTask);

        StatusTask statusTask = new StatusTask(this, serviceType);
        _statusTaskManager.scheduleNow(statusTask);
    }

    /**
     * Only types that already have a ServerList are refreshed.
     */
    public void refreshAll() {
        log("Refresh all.");

        Enumeration eServiceTypes = _serverLists.keys();

        while (eServiceTypes.hasMoreElements()) {
            String serviceType = (String) eServiceTypes.nextElement();
            refresh(serviceType);
        }

    }

    /**
     * XOR makes this act only when the stored hidden flag differs from hide; for example, isHidden
     * false and hide true gives true. The stored entry receives a new ServerInfo, while the copy
     * taken first serves as the "old" side of the update event.
     */
    public void setHiddenStatus(String serviceType, ServerEntry sEntry,
            boolean hide) {
        ServerList sl = getServerList(serviceType);

        if (sl != null) {
            ServerEntry localEntry = sl.get(sEntry.getKey());

            if (localEntry != null
                    && localEntry.getServerInfoRef().isHidden() ^ hide) {
                ServerEntry oldEntry = localEntry.getCopy();
                ServerInfo oldInfo = localEntry.getServerInfoRef();
                ServerInfo newInfo = oldInfo.getCopy();
                newInfo.setHide(hide);

                localEntry.setServerInfoRef(newInfo);

                notifyServerUpdated(localEntry, oldEntry);
            }
        }
    }


    protected ServerInfo checkForLocalServerInfo(ServerInfo oldServ) {
        try {
            InetAddress localAdd = InetAddress.getLocalHost();
            InetAddress advAdd = InetAddress.getByName(oldServ
                    .getRegIPAddress());

            if (oldServ.getRegIPAddress().startsWith("127.")
                    || oldServ.getRegIPAddress().toLowerCase().startsWith(
                            "localhost") || localAdd.equals(advAdd)) {
                Vector services = new Vector();

                Enumeration iter = oldServ.getServices();

                while (iter.hasMoreElements()) {
                    services.add(iter.nextElement());
                }

                ServerInfo localServ = new ServerInfo(oldServ.getServerName(),
                        oldServ.getServerOrg(), oldServ.getHostName(),
                        "127.0.0.1", oldServ.getPortNumber(), oldServ
                                .getServerId(), services,
                        oldServ.getServiceType(), oldServ.getAttributes());
                localServ.setHide(oldServ.isHidden());
                localServ.setStatus(oldServ.getStatus());

                return localServ;
            }
        } catch (Exception x) {
            // fall back to the advertised server info
        }
        return oldServ;
    }


    /**
     * Each listener of the type gets its own NotifierTask on the thread pool, so listener code
     * does not run on the thread that changed the table.
     */
    protected void notifyListeners(String serviceType, ServerEvent se) {
        Enumeration eSListeners = _listenerListManager
                .getListeners(serviceType);

        while (eSListeners.hasMoreElements()) {
            ServerListener sl = (ServerListener) eSListeners.nextElement();

            executeOnThreadPool(new NotifierTask(sl, se));
        }
    }


    protected ServerList getServerList(String serviceType) {
        return (ServerList) _serverLists.get(serviceType);
    }

    protected boolean containsServer(String serviceType, String key) {
        ServerList sl = (ServerList) _serverLists.get(serviceType);

        if (sl != null) {
            return sl.containsKey(key);
        }

        return false;
    }

    /**
     * Linear scan that returns the first entry whose server id equals serverId. Entries without a
     * server id never match.
     */
    protected ServerEntry getServerEntryByServerId(String serviceType,
            String serverId) {
        ServerList list = (ServerList) _serverLists.get(serviceType);
        Enumeration eEntries;
        ServerEntry entry;
        String currentServerId;

        if (list != null) {
            eEntries = list.elements();

            while (eEntries.hasMoreElements()) {
                entry = (ServerEntry) eEntries.nextElement();
                currentServerId = entry.getServerInfoRef().getServerId();

                if (currentServerId != null
                        && currentServerId.equals(serverId)) {
                    return entry;
                }
            }
        }

        return null;
    }

    /**
     * Entry point for servers found at run time, never from the cache.
     */
    protected void addServer(ServerEntry sEntry) {
        addServer(sEntry, false);
    }

    /**
     * Central merge path. The type's list is created under the table lock if it is missing. For a
     * known key there are two cases. A cached user-added entry only promotes the stored entry's
     * user-added flag. A live entry from a different source ORs the user-added flags and replaces
     * the stored entry. New broadcast data is merged over the old info; otherwise the old info is
     * kept. Cases outside these two change nothing.
     */
    protected void addServer(ServerEntry sEntry, boolean fromCache) {
        String serviceType = sEntry.getServiceType();
        ServerList sl;
        SourceInfo newSourceInfo = sEntry.getSourceInfoRef();

        synchronized (_serverLists) {
            sl = (ServerList) _serverLists.get(serviceType);
            if (sl == null) {
                sl = new ServerList(serviceType);
                _serverLists.put(serviceType, sl);
            }
        }

        // The containsKey check runs outside any lock, so the decision uses whatever the list
        // holds at that moment.
        if (sl.containsKey(sEntry.getKey())) {
            boolean foundViaCache = false;
            ServerEntry origEntry = sl.get(sEntry.getKey());
            origEntry = origEntry.getCopy();
            SourceInfo currentSource = origEntry.getSourceInfoRef();

            if (fromCache && newSourceInfo.isFoundViaUserAdded()) {
                if (!currentSource.isFoundViaUserAdded()) {
                    ServerEntry newEntry = origEntry.getCopy();

                    newEntry.getSourceInfoRef().setFoundViaUserAdded(true);

                    sl.put(origEntry.getKey(), newEntry);

                    notifyServerUpdated(newEntry, origEntry);
                }
            }

            else if (!fromCache && !newSourceInfo.sameSource(currentSource)) {

                newSourceInfo.setFoundViaUserAdded(newSourceInfo
                        .isFoundViaUserAdded()
                        || currentSource.isFoundViaUserAdded());

                // Only a newly seen broadcast source brings fresh server data in; a new source of
                // any other kind keeps the stored ServerInfo and contributes only its source
                // information.
                if (newSourceInfo.isFoundViaBroadcast()
                        && !currentSource.isFoundViaBroadcast()) {
                    ServerInfo combinedInfo = mergeServerInfos(sEntry
                            .getServerInfoRef(), origEntry
                            .getServerInfoRef());
                    sEntry.setServerInfoRef(combinedInfo);
                } else {
                    ServerInfo newServerInfo = origEntry.getServerInfoRef()
                            .getCopy();
                    sEntry.setServerInfoRef(newServerInfo);
                }

                sl.put(sEntry.getKey(), sEntry);

                notifyServerUpdated(sEntry, origEntry);

                // Entries replayed from the cache keep their original timestamp, so cached data
                // cannot extend its own lifetime.
                if (!sEntry.getSourceInfoRef().isFromCache()) {
                    _serverCache.updateTimeStamp(sEntry);
                }
            }
        }

        else {
            // A different key with the same server id is treated as the same server that moved.
            // The old record is removed with force, and the new one inherits its source flags and,
            // if set, its hidden state.
            String serverId = sEntry.getServerInfoRef().getServerId();
            if (serverId != null) {
                ServerEntry sameEntry = getServerEntryByServerId(sEntry
                        .getServiceType(), serverId);

                if (sameEntry != null) {
                    StringBuffer warningMsg = new StringBuffer();
                    warningMsg
                            .append("WARNING: An existing server with the same"
                                    + " 'SERVER ID' was found:\n");
                    warningMsg.append("SERVER ID: ").append(serverId).append(
                            "\n");
                    warningMsg.append("Existing server: ").append(
                            sameEntry.getKey()).append("\n");
                    warningMsg.append("New server: ").append(sEntry.getKey())
                            .append("\n");
                    warningMsg
                            .append("The existing server record will be "
                                    + "replaced by the new server record.\n");
                    System.out.println(warningMsg.toString());

                    removeServerEntry(sameEntry, true);

                    sEntry = new ServerEntry(sEntry.getServerInfoRef(),
                            sameEntry.getSourceInfoRef());

                    if (sameEntry.getServerInfoRef().isHidden()) {
                        sEntry.getServerInfoRef().setHide(true);
                    }
                }
            }

            // Every new entry starts as "havent_tried", which is the only status that
            // updateServerStatus lets change to "trying".
            sEntry.getServerInfoRef().setStatus("havent_tried");

            // A ping is started only if addServerEntry accepted the entry; an entry rejected by
            // scope gets no ping and no cache timestamp.
            if (addServerEntry(sEntry)) {
                PingerTaskFactory.createPingerTask(this, sEntry, TIMEOUT_ARRAY)
                        .go();

                if (!sEntry.getSourceInfoRef().isFromCache()) {
                    _serverCache.updateTimeStamp(sEntry);
                }
            }
        }
    }

    /**
     * Without force, user-added entries are kept. Listeners are notified and the entry is uncached
     * only if the list actually held the key.
     */
    protected void removeServerEntry(ServerEntry sEntry, boolean force) {
        ServerList sl = getServerList(sEntry.getServiceType());

        if (sl != null) {
            if (force || !sEntry.getSourceInfoRef().isFoundViaUserAdded()) {
                ServerEntry removed = sl.remove(sEntry.getKey());

                if (removed != null) {
                    notifyServerRemoved(removed);
                }
            }
        }
    }

    /**
     * Rejects an entry only when the type has no list, or when it advertises a scope, none of its
     * tokens is configured and it is not user-added. An entry with no scope available is therefore
     * accepted. An existing key is replaced with an update event; otherwise an add event is sent.
     */
    protected boolean addServerEntry(ServerEntry sEntry) {
        ServerList sl = getServerList(sEntry.getServiceType());

        if (sl == null
                || (sEntry.isScopeAvailable() && !containsScope(sEntry) && !sEntry
                        .getSourceInfoRef().isFoundViaUserAdded())) {
            return false;
        }

        if (sl.containsKey(sEntry.getKey())) {
            ServerEntry oldEntry = sl.get(sEntry.getKey());

            sl.put(sEntry.getKey(), sEntry);

            notifyServerUpdated(sEntry, oldEntry);

            return true;
        }


        else {

            sl.put(sEntry.getKey(), sEntry);
            notifyServerAdded(sEntry);

            return true;
        }
    }

    /**
     * Called with ping results. "up" refreshes the cache timestamp even if nothing else changes.
     * "trying" is ignored unless the entry is still "havent_tried". Entries that advertise a scope
     * outside the configured list are always recorded as "down". An unchanged status sends no
     * event.
     */
    protected void updateServerStatus(String serviceType, String key,
            String status) {
        ServerList sl = (ServerList) _serverLists.get(serviceType);

        if (sl == null) {
            return;
        }

        ServerEntry oldEntry = sl.get(key);

        if (oldEntry == null) {
            return;
        }

        if (status.equals("up")) {
            _serverCache.updateTimeStamp(oldEntry);
        }

        if (status.equals("trying")
                && !oldEntry.getServerInfoRef().getStatus().equals(
                        "havent_tried")) {
            return;
        }

        if (oldEntry.isScopeAvailable() && !containsScope(oldEntry)) {
            status = "down";
        }

        if (oldEntry.getServerInfoRef().getStatus().equals(status)) {
            return;
        }

        // The stored entry is replaced with a modified copy rather than changed in place, so the
        // old entry stays intact as the event's previous state.
        ServerEntry newEntry = oldEntry.getCopy();
        newEntry.getServerInfoRef().setStatus(status);

        sl.put(newEntry.getKey(), newEntry);
        notifyServerUpdated(newEntry, oldEntry);
    }

    /**
     * Returns the entry's key after the update, or null when the type or old key is unknown. With
     * the same key the merged info is stored in place and an event is sent only if hasChanged.
     * With a new key the old entry is removed with force and a merged entry under the new key is
     * added. That entry keeps the old source info and may still be rejected by scope.
     */
    protected String updateServerInfo(String serviceType, String oldKey,
            ServerInfo newServInfo) {
        String resultKey = null;
        ServerList sl = (ServerList) _serverLists.get(serviceType);

        if (sl != null) {
            ServerEntry oldEntry = sl.get(oldKey);

            if (oldEntry != null) {
                ServerEntry oldEntryCopy = oldEntry.getCopy();

                if (oldKey.equals(newServInfo.getKey())) {
                    boolean diff = hasChanged(newServInfo, oldEntry
                            .getServerInfoRef());

                    ServerInfo updatedServInfo = mergeServerInfos(newServInfo,
                            oldEntry.getServerInfoRef());
                    oldEntry.setServerInfoRef(updatedServInfo);
                    if (diff) {
                        notifyServerUpdated(oldEntry, oldEntryCopy);
                    }

                    resultKey = oldEntry.getKey();
                }

                else {
                    ServerInfo combServInfo = mergeServerInfos(newServInfo,
                            oldEntry.getServerInfoRef());

                    ServerEntry newEntry = new ServerEntry(combServInfo,
                            oldEntry.getSourceInfoRef());

                    removeServerEntry(oldEntry, true);

                    addServerEntry(newEntry);

                    resultKey = newEntry.getKey();
                }
            }
        }

        return resultKey;
    }

    /**
     * All listener notifications pass through here.
     */
    protected void executeOnThreadPool(Runnable runnable) {
        _threadPool.execute(runnable);
    }


    protected static void log(String logThis) {
        if (DEBUG) {
            System.out.println("SLM: " + logThis);
        }
    }

    /**
     * New values win, except that the old package address is kept when the new one is null. Status
     * and hidden flag always come from the old info, so a refreshed advertisement cannot reset
     * them.
     */
    private ServerInfo mergeServerInfos(ServerInfo newServ, ServerInfo oldServ) {

        ServerInfo mergedServ = newServ.getCopy();

   
        if (
        oldServ.getPackageAddress() != null
                && newServ.getPackageAddress() == null) {
            mergedServ.setPackageAddress(oldServ.getPackageAddress());
        }

        mergedServ.setStatus(oldServ.getStatus());
        mergedServ.setHide(oldServ.isHidden());

        return mergedServ;
    }

    /**
     * Starts from "all equal" and ANDs in a comparison for each identity field that is non-null in
     * the new info. The web port is always compared. For example, a new name "A" against an old
     * "B" makes retval false, so the method returns true. Null fields in the new info never count
     * as changes.
     */
    private boolean hasChanged(ServerInfo servNew, ServerInfo servOld) {
        String newServerId = servNew.getServerId();
        String newServerName = servNew.getServerName();
        String newServerOrg = servNew.getServerOrg();
        String newHostName = servNew.getHostName();
        String newServerVersion = servNew.getServerVersion();
        int newWebPort = servNew.getWebserverPortNumber();


        int bitOne = 1;
        boolean retval = bitOne != 0;

        if (newServerId != null) {
            retval &= newServerId.equals(servOld.getServerId());
        }

        if (newServerName != null) {
            retval &= newServerName.equals(servOld.getServerName());
        }

        if (newServerOrg != null) {
            retval &= newServerOrg.equals(servOld.getServerOrg());
        }

        if (newHostName != null) {
            retval &= newHostName.equals(servOld.getHostName());
        }

        if (newServerVersion != null) {
            retval &= newServerVersion.equals(servOld.getServerVersion());
        }

        retval &= newWebPort == servOld.getWebserverPortNumber();

        return !retval;
    }

    /**
     * Event code 1 marks an add, 2 an update carrying the old entry, and 3 a removal. Each
     * notifier also writes the change to the cache, so the cache follows every table change.
     */
    private void notifyServerAdded(ServerEntry sEntry) {
        notifyListeners(sEntry.getServiceType(), new ServerEvent(sEntry, 1));

        _serverCache.cacheServerEntry(sEntry);
    }

    private void notifyServerUpdated(ServerEntry newEntry, ServerEntry oldEntry) {
        notifyListeners(newEntry.getServiceType(), new ServerEvent(newEntry,
                oldEntry, 2));

        _serverCache.cacheServerEntry(newEntry);
    }

    private void notifyServerRemoved(ServerEntry sEntry) {
        notifyListeners(sEntry.getServiceType(), new ServerEvent(sEntry, 3));

        _serverCache.unCacheServerEntry(sEntry);
    }

    /**
     * Cached entries go through the normal merge path with fromCache true, so their timestamps are
     * not refreshed and scope filtering still applies.
     */
    private void loadCache(String serviceType) {
        log("Load cached entries: " + serviceType);

        Enumeration eEntries = _serverCache.getCachedServerEntries(serviceType);

        while (eEntries.hasMoreElements()) {
            ServerEntry entry = (ServerEntry) eEntries.nextElement();
            addServer(entry, true);
        }
    }

    private boolean containsScope(ServerEntry sEntry) {
        return containsScope(sEntry, getScopeListVector());
    }

    /**
     * An entry with no scope never matches. Otherwise the entry's scope string is tokenized and
     * any single shared token is enough; for example, "x, y" against [y] matches.
     */
    private boolean containsScope(ServerEntry sEntry, Vector scopeListVec) {
        boolean foundMatch = false;

        String scopeList = sEntry.getScope();

        if (scopeList == null) {
            return false;
        }

        Vector entryScopes = stringListToVector(scopeList);

        for (int i = 0; i < entryScopes.size(); i++) {

            if (foundMatch) {
                break;
            }

            if (scopeListVec.contains(entryScopes.get(i))) {
                foundMatch = true;

            }
        }

        return foundMatch;
    }

    /**
     * Splits on commas and spaces, so "a, b,c" gives [a, b, c] and empty tokens are skipped.
     */
    private Vector stringListToVector(String s) {

        Vector v = new Vector();
        if (s != null) {

            StringTokenizer st = new StringTokenizer(s, ", ");
            while (st.hasMoreTokens()) {
                v.add(st.nextToken());
            }
            return v;
        } else
            return v;
    }

    /**
     * Carries one listener and one event, so the thread pool can deliver them off the caller's
     * thread.
     */
    private class NotifierTask implements Runnable {
        ServerListener _serverListener;
        ServerEvent _se;

        public NotifierTask(ServerListener sl, ServerEvent se) {
            _serverListener = sl;
            _se = se;
        }

        public void run() {
            _serverListener.handleServerEvent(_se);
        }
    }

    /**
     * Prints, for each type, flags for broadcast (B), directory (D) and user-added (U) sources,
     * the first two characters of the status, the key and the server name.
     */
    public void dump() {
        System.out.println("== SERVER LIST MANAGER =============================");

        Enumeration eServiceTypes = _serverLists.keys();

        while (eServiceTypes.hasMoreElements()) {
            String serviceType = eServiceTypes.nextElement().toString();
            System.out.println(" B | D | U | ST | KEY                           | SERVER INFO DATA");

            Enumeration eEntries = ((ServerList) _serverLists.get(serviceType))
                    .elements();

            while (eEntries.hasMoreElements()) {
                ServerEntry entry = (ServerEntry) eEntries.nextElement();

                System.out.print(entry.getSourceInfoRef().isFoundViaBroadcast() ? " x |" : "   |");
                System.out.print(entry.getSourceInfoRef().isFoundViaDirPlaces() ? " x |" : "   |");
                System.out.print(entry.getSourceInfoRef().isFoundViaUserAdded() ? " x |" : "   |");

                ServerInfo info = entry.getServerInfoRef();
                System.out.print(" " + info.getStatus().substring(0, 2));
                System.out.print("\t| " + info.getKey());
                System.out.println("\t| " + info.getServerName());
            }
        }

        System.out.println("====================================================");
    }

}

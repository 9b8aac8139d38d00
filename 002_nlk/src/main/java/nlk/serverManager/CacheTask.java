package nlk.serverManager;

import nlk.serverManager.util.Task;

/**
 * Reports the expired cache entries of a service type.
 */
public class CacheTask extends Task {
    private ServerCache _serverCache;

    public CacheTask(ServerCache serverCache, String serviceType) {
        super(serviceType);
        _serverCache = serverCache;
    }

    public void run() {
        _serverCache.checkExpiredEntries(_serviceType);
    }
}

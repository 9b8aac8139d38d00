package nlk.serverManager;

/**
 * Is told by the {@link ServerCache} of entries that outlived their time.
 */
public interface CacheListener {

    public void entryHasExpired(ServerEntry sEntry);
}

package nlk.cmapSrvLoc;

/**
 * Is told by {@link ServerUtil} of servers found, changed and removed.
 */
public interface ServerListener {

    public void handleCallback(ServerCallback callback);
}

package nlk.serverManager;

/**
 * Tells a {@link ServerListener} that a server was added (1), updated (2)
 * or removed (3).
 */
public class ServerEvent {

    public static final int SERVER_ADDED = 1;
    public static final int SERVER_UPDATED = 2;
    public static final int SERVER_REMOVED = 3;

    public ServerEntry _serverEntry;
    /** the entry before an update */
    public ServerEntry _oldServerEntry;
    public int _type;

    public ServerEvent(ServerEntry serverEntry, int type) {
        _serverEntry = serverEntry;
        _type = type;
    }

    public ServerEvent(ServerEntry serverEntry, ServerEntry oldServerEntry, int type) {
        this(serverEntry, type);
        _oldServerEntry = oldServerEntry;
    }
}

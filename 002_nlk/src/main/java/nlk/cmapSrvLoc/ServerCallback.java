package nlk.cmapSrvLoc;

/**
 * What {@link ServerUtil} tells its listeners: a kind ("serverFound",
 * "serverChanged", "serverRemoved", "slp", "exception", "message") with the
 * service type and server infos it is about, or a value.
 */
public class ServerCallback {

    /** A notice that carries one value: SLP notices, an exception, a message. */
    public ServerCallback(String type, Object value) {
        _type = type;
        _value = value;
    }

    public ServerCallback(String type, String serviceType, ServerInfo serverInfo) {
        _type = type;
        _serviceType = serviceType;
        _serverInfo = serverInfo;
    }

    public ServerCallback(String type, String serviceType, ServerInfo oldServerInfo,
            ServerInfo serverInfo, boolean changed) {
        this(type, serviceType, serverInfo);
        _oldServerInfo = oldServerInfo;
        _changed = changed;
    }

    public String getType() { return _type; }
    public String getServiceType() { return _serviceType; }
    public ServerInfo getServerInfo() { return _serverInfo; }
    public ServerInfo getOldServerInfo() { return _oldServerInfo; }
    public boolean isChanged() { return _changed; }
    public Object getValue() { return _value; }

    private String _type;
    private String _serviceType;
    private ServerInfo _serverInfo;
    private ServerInfo _oldServerInfo;
    private boolean _changed;
    private Object _value;
}

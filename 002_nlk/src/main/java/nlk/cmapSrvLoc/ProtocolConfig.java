package nlk.cmapSrvLoc;

/**
 * The configuration of the protocol that locates servers (see
 * {@link ServerLocationManager#getConfig}).
 */
public interface ProtocolConfig {

    public void init() throws Exception;

    public void init(String configFile) throws Exception;

    /** @return the number of values set */
    public int setConfigValue(String key, String value) throws Exception;

    public String getConfigValue(String key) throws Exception;
}

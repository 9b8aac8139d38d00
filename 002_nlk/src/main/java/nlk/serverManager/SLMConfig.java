/*
 * Holds the server list manager's settings. It reads default values from SLP's own configuration,
 * and values stored in the application settings override them, both in what the getters return and
 * in SLP itself through setSLP.
 */
package nlk.serverManager;

import edu.cyverix.utils.AppSettings;

import java.io.File;

import us.quadenia.slp.SLPConfig;

/**
 * The {@link ServerListManager}'s settings: the file of its server cache,
 * and the SLP scopes and directory agents. Scopes and directory agents set
 * here are kept in the program's settings and handed to SLP; the defaults
 * are those of the SLP configuration file.
 */
public class SLMConfig {

    public static final String CACHE_FILE_NAME = "servercache.xml";

    /**
     * Defaults are read before stored values are pushed to SLP, so they keep SLP's own values; if
     * the read fails they stay null and the port stays 427.
     */
    public SLMConfig(AppSettings settings) {
        _settings = settings;
        try {
            SLPConfig slp = SLPConfig.getSLPConfig();
            _defaultScopeList = slp.getConfigValue(SLPConfig.USE_SCOPES);
            _defaultDSList = slp.getConfigValue(SLPConfig.DA_ADDRESSES);
            _slpPort = slp.getPort();
        } catch (Exception e) {
            System.out.println("SLMConfig: no SLP configuration: " + e);
        }
        if (_settings.get(SLPConfig.USE_SCOPES) != null) {
            setSLP(SLPConfig.USE_SCOPES, getScopeList());
        }
        if (_settings.get(SLPConfig.DA_ADDRESSES) != null) {
            setSLP(SLPConfig.DA_ADDRESSES, getDSList());
        }
    }

    public String getCacheFilePathname() {
        String dir = _settings.getWorkingDirectory();
        // With no working directory, or an empty one, the bare name is returned and resolves
        // against the current directory; otherwise File joins the two.
        return (dir == null || dir.equals("")) ? CACHE_FILE_NAME : new File(dir, CACHE_FILE_NAME).getPath();
    }

    public String getScopeList() {
        String scopes = (String) _settings.get(SLPConfig.USE_SCOPES);
        // Can be null when neither the settings nor SLP supplied a scope list.
        return (scopes != null) ? scopes : _defaultScopeList;
    }

    public void setScopeList(String scopes) {
        _settings.put(SLPConfig.USE_SCOPES, scopes);
        setSLP(SLPConfig.USE_SCOPES, scopes);
    }

    public String getDefaultScopeList() {
        return _defaultScopeList;
    }

    public String getDSList() {
        String das = (String) _settings.get(SLPConfig.DA_ADDRESSES);
        // Never null: with no stored list and no SLP default, the result is the empty string.
        return (das != null) ? das : getDefaultDSList();
    }

    public void setDSList(String das) {
        _settings.put(SLPConfig.DA_ADDRESSES, das);
        setSLP(SLPConfig.DA_ADDRESSES, das);
    }

    public String getDefaultDSList() {
        return (_defaultDSList != null) ? _defaultDSList : "";
    }

    public int getSLPPort() {
        return _slpPort;
    }

    /**
     * A failure here is printed, not thrown, so the setters still store the value in the settings.
     */
    private static void setSLP(String key, String value) {
        try {
            SLPConfig.getSLPConfig().setConfigValue(key, value);
        } catch (Exception e) {
            System.out.println("SLMConfig: could not set " + key + ": " + e);
        }
    }

    private AppSettings _settings;
    private String _defaultScopeList;
    private String _defaultDSList;
    /**
     * 427 is the standard SLP port, and it stays when the SLP configuration can't be read.
     */
    private int _slpPort = 427;
}

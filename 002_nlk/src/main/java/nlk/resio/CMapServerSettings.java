package nlk.resio;

import edu.cyverix.utils.AppSettings;
import edu.cyverix.utils.ConfigFileHandler;
import edu.cyverix.utils.Exiting;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Properties;

import nlk.base.ServerId;
import nlk.exception.resio.ResioXcp;

/**
 * A class for getting and putting information about a CmapServer,
 * saving the info back to a config file if necessary.
 *
 */
public class CMapServerSettings implements AppSettings {
    /**
     * Constructor.
     * @throws ResioXcp
     */
    public CMapServerSettings() throws ResioXcp {
        this(CONFIG_FILE_NAME);
    }

    public CMapServerSettings(String pathToConfigFile) throws ResioXcp {
        String startupDir = System.getProperty("user.dir");
        System.out.println("startup Dir: " + startupDir);
        _pathToConfigFile = startupDir + File.separator +
            pathToConfigFile;
        System.out.println("Path to config file: " + _pathToConfigFile);
        File temp = new File(_pathToConfigFile);

        //  Note that we're not creating a config file replacement
        //  if one doesn't exist.

        if (temp.exists()) {
            try {
                _properties.load(_pathToConfigFile);
            } catch (Exception ex) {
                System.out.println("stack trace #2 in ConfigManager::init");
                ex.printStackTrace();
                throw new ResioXcp(31,
                    _pathToConfigFile);
            }
        }
        else {
            System.err.println("\007Warning: The configuration file " +
                _pathToConfigFile + " does not exist.");
        }
        _pathToConfigDirectory = temp.getParent();

        setDefaults(startupDir);
    }

    /**
     * Set default values for parameters given in the configuration file.
     *
     * @param startupDir the directory from which the program is executing.
     */
    private void setDefaults(String startupDir) {
        putDefault(Config.DIRECTORY_SERVER_HOSTNAME_KEY,
            Config.DIRECTORY_SERVER_HOSTNAME_DEFAULT);
        putDefault(Config.DIRECTORY_SERVER_KEEPALIVE_KEY,
            Config.DIRECTORY_SERVER_KEEPALIVE_DEFAULT);
        putDefault(Config.DIRECTORY_SERVER_PORT_KEY,
            Config.DIRECTORY_SERVER_PORT_DEFAULT);

        putDefault(Config.LOOKUP_TIMEOUT_KEY, Config.LOOKUP_TIMEOUT_DEFAULT);

        putDefault(Config.ROOT_FOLDER_KEY, startupDir +
                   File.separator + "cmaps");

        putDefault(Config.SERVER_ID_KEY,
            (new ServerId((char)0x53/*the letter 'S'*/)).toString());
        putDefault(Config.SERVER_PORT_KEY, Config.SERVER_PORT_DEFAULT);
        putDefault(Config.SERVER_ORG_KEY, Config.SERVER_ORG_DEFAULT);

        putDefault(Config.WEB_SERVER_PORT_KEY, Config.WEB_SERVER_PORT_DEFAULT);
        putDefault(Config.ROOT_FOLDER_ACCOUNT, "admin");
        if (get(Config.ROOT_FOLDER_PASSWORD) == null) {
            putDefault(Config.ROOT_FOLDER_PASSWORD, generatePassword());
        }
        putDefault(Config.CONCURRENT_CLIENT_LIMIT, "30");
        putDefault(Config.REQUEST_READ_TIMEOUT, "30000");
        putDefault(Config.PERSISTENT_CONNECTION_LIFETIME, "10000");
        putDefault(Config.SERVER_SOCKET_BACKLOG, "47");

        // Replace the root folder with its canonical path, without saving it.
        String rootFolderName = (String)get(Config.ROOT_FOLDER_KEY);
        System.out.println("The string for key " + Config.ROOT_FOLDER_KEY + " is "
            + rootFolderName);
        File temp = new File(rootFolderName);
        try {
            putTransient(Config.ROOT_FOLDER_KEY, temp.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        rootFolderName = (String)get(Config.ROOT_FOLDER_KEY);
        System.out.println("We have changed it to " + rootFolderName);
    }

    /**
     * Generate a random password for the root folder account.
     *
     * @return a random alphanumeric string.
     */
    private static String generatePassword() {
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    /**
     * Put a transient value, which is not saved to the config file.
     *
     * @param key the name of the entry.
     * @param value the value to assign.
     */

    public void putTransient(Object key, Serializable value) {
        _transients.put(key, value);
    }
    public void putTransientDefault(Object key, Serializable value) {
        System.out.println("\007CMapServerSettings: putTransientDefault " +
            "not implemented.");
        Exiting.exitWithMessage("CMapServerSettings::putTransientDefault: " +
                "exiting.");
    }


    /**
     * Not implemented; exits the program.
     * @param key key of entry to remove
     */

    public Object removeTransient(Object key) {
        System.out.println("\007CMapServerSettings: removeTransient " +
            "not implemented.");
        Exiting.exitWithMessage("CMapServerSettings::removeTransient: " +
                "exiting.");
        return null;
    }


    /**
     * Not implemented; exits the program.
     * @param key the name of the entry to remove
     * @return null
     */

    public Object remove(Object key) {
        System.out.println("\007CMapServerSettings: remove not implemented.");
        Exiting.exitWithMessage("CMapServerSettings::remove: exiting.");
        return null;
    }


    /**
     * Get a value, looking at the transient values first.
     * @param key the name of the entry to get
     * */

    public Object get(Object key) {
        if (key == null) {
            return null;
        }
        Object value = _transients.get(key);
        if (value == null) {
            value = _properties.getProperty((String)key);
        }
        return value;
    }

    public Object getRequired(Object key) throws ResioXcp {
        String value = _properties.getProperty((String)key);
        if (value == null) {
            System.out.println("Could not find mandatory config entry for " +
                key);
            throw new ResioXcp(33, (String)key);
        }
        else {
            return value;
        }
    }


    /**
     * Put a value in the properties table.
     * @param key   the name of the entry
     * @param value the value to assign.
     */

    public void put(Object key, Serializable value) {
        _properties.put((String)key, (String)value);
    }


    /**
     * Put a default value in the properties table. If the entry already exists
     * it takes no action. Otherwise the value is saved to the config file.
     *
     * @param key   the name of the entry
     * @param value the value to assign.
     */

    public void putDefault(Object key, Serializable value) {
        if (_properties.getProperty((String)key) == null) {
            try {
                storeParam(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Put a value in the properties table and dump the params to the config file.
     *
     * @throws ResioXcp
     */

    public void storeParam(Object key, Serializable value)
            throws ResioXcp {
        _properties.put((String)key, (String)value);
        try {
            _properties.save(_pathToConfigFile);
        } catch (Exception ex) {
            System.out.println("stack trace #1 in ConfigManager::storeParam");
            ex.printStackTrace();
            throw new ResioXcp(30, _pathToConfigFile);
        }
    }

    /**
     * Return the directory where the configuration file is kept.
     *
     */
    public String getWorkingDirectory() {
        return _pathToConfigDirectory;
    }

    /**
     * Access to the Properties object representing the properties of the
     * CMapsService.
     *
     */

    public Properties getProperties() {
        return _properties;
    }

    ///////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////

    private String _pathToConfigFile = null;
    private String _pathToConfigDirectory;
    private ConfigFileHandler _properties = new ConfigFileHandler();

    public static final String CONFIG_FILE_NAME =
        "serverconfig.txt";
    ///////////////////////////////////////////////////////////////////

    private Hashtable _transients = new Hashtable();

}

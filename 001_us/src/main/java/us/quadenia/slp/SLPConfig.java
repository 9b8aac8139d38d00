package us.quadenia.slp;

import edu.cyverix.net.DatagramSocketFactory;
import edu.cyverix.net.DatagramSocketFactoryImpl;
import edu.cyverix.net.SocketFactory;
import edu.cyverix.net.SocketFactoryImpl;
import edu.cyverix.utils.ConfigFileHandler;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;

import us.quadenia.slp.misc.IntVector;
import us.quadenia.slp.misc.StringVector;

/**
 * This Class loads and provides access to all SLP properties. Changes made
* through setConfigValue are saved to the configuration file.
* <br>
* Constants:
* <li>IS_DA</li>
* <li>DA_HEARTBEAT</li>
* <li>DA_ATTRIBUTES</li>
* <li>USE_SCOPES</li>
* <li>DA_ADDRESSES</li>
* <li>TRACE_DA_TRAFFIC</li>
* <li>TRACE_MSG</li>
* <li>TRACE_DROP</li>
* <li>TRACE_REG</li>
* <li>SERIALIZED_REG_URL</li>
* <li>IS_BROADCAST_ONLY</li>
* <li>PASSIVE_DA_DETECTION</li>
* <li>MULTICAST_TTL</li>
* <li>DA_ACTIVE_DISCOVERY_INTERNAL</li>
* <li>MULTICAST_MAXIMUM_WAIT</li>
* <li>MULTICAST_TIMEOUTS</li>
* <li>DA_DISCOVERY_TIMEOUTS</li>
* <li>DATAGRAM_TIMEOUTS</li>
* <li>RANDOM_WAIT_BOUND</li>
* <li>MTU</li>
* <li>INTERFACES</li>
* <li>SA_ATTRIBUTES</li>
* <li>LOCALE</li>
* <li>MAX_RESULTS</li>
* <li>TYPE_HINT</li>
* <li>SECURITY_ENABLE</li>
* <li>REGISTER_WITH_DA</li>
* <li>SLP_PORT</li>
*/
public class SLPConfig
{

    public static final int VERSION = 2;

    private static final String MULTICAST_SLP_ADDRESS =
    "239.255.255.253";

    private static final String BROADCAST_ADDRESS =
    "255.255.255.255";

    private static final String TRUE = "true";
    private static final String FALSE = "false";
    private static final String EMPTY_STRING = "";

    private static final String DEFAULT_SCOPE = "DEFAULT";

    private static final String DEFAULT_CONFIG_FILE = "slp.conf";

    private static final String DEFAULT_LOCALE = "en";
    private static final String DEFAULT_COUNTRY = "us";

    private static int DEFAULT_PORT = 427;

    public static final int ALL_RESULTS = -1;

    private static final int MINIMUM_MTU = 1400;
    private static final int CONFIG_MULTICAST_TTL = 255;
    private static final int CONFIG_MTU = 1400;
    public static final int DEFAULT_MTU = 1400;

    // Config Values Settings
    private static final String CONFIG_MC_RETRY = "3000,3000,3000,3000,3000";
    private static final int CONFIG_MC_MAX = 15000;
    private static final int CONFIG_START_WAIT = 3000;
    private static final int CONFIG_RANDOM_WAIT_BOUND = 1000;
    private static final int CONFIG_RETRY = 2000;

    private static final String CONFIG_DA_DISC_RETRY = "2000,2000,2000,2000,3000,4000";

    private static final int CONFIG_RETRY_MAX = 15000;
    private static final int CONFIG_DA_BEAT = 10800000; // 3 hours in milliseconds
    private static final int CONFIG_DA_FIND = 900000;   // 15 minutes in milliseconds
    public static final int MINIMUM_DA_FIND_INTERVAL = 900000;   // 15 minutes in milliseconds
    private static final int CONFIG_REG_PASSIVE = 3000;
    private static final int CONFIG_REG_ACTIVE = 3000;
    private static final int CONFIG_CLOSE_CONN = 300000; // 5 minutes in milliseconds
    private static final boolean DEFAULT_REGISTER_WITH_DA =
    true;

    private static final int DEFAULT_UNICAST_REQUEST_TIMEOUT = 30000;


    // Configurations Strings

    public final static String IS_DA = "net.slp.isDA";

    public final static String DA_HEARTBEAT = "net.slp.DAHeartBeat";

    public final static String DA_ATTRIBUTES = "net.slp.DAAttributes";

    public final static String USE_SCOPES = "net.slp.useScopes";

    public static final String DA_ADDRESSES = "net.slp.DAAddresses";

    public static final String TRACE_DA_TRAFFIC =
    "net.slp.traceDATraffic";

    public static final String TRACE_MSG = "net.slp.traceMsg";

    public static final String TRACE_DROP = "net.slp.traceDrop";

    public static final String TRACE_REG = "net.slp.traceReg";

    public static final String DEBUG = "net.slp.debug";

    public static final String SERIALIZED_REG_URL =
    "net.slp.serializedRegURL";

    public static final String IS_BROADCAST_ONLY = "net.slp.isBroadcastOnly";

    /** The address that broadcast-only requests are sent to. */
    public static final String BROADCAST_ADDR = "net.slp.broadcastAddress";

    public static final String PASSIVE_DA_DETECTION =
    "net.slp.passiveDADetection";

    public static final String MULTICAST_TTL = "net.slp.multicastTTL";

    public static final String DA_ACTIVE_DISCOVERY_INTERNAL =
    "net.slp.DAActiveDiscoveryInterval";

    public static final String MULTICAST_MAXIMUM_WAIT =
    "net.slp.multicastMaximumWait";

    public static final String MULTICAST_TIMEOUTS = "net.slp.multicastTimeouts";

    public static final String DA_DISCOVERY_TIMEOUTS =
    "net.slp.DADiscoveryTimeouts";

    public static final String DATAGRAM_TIMEOUTS = "net.slp.datagramTimeouts";

    public static final String RANDOM_WAIT_BOUND = "net.slp.randomWaitBound";

    public static final String MTU = "net.slp.MTU";

    public static final String INTERFACES = "net.slp.interfaces";

    public static final String SA_ATTRIBUTES = "net.slp.SAAttributes";

    public static final String LOCALE = "net.slp.locale";

    public static final String MAX_RESULTS = "net.slp.maxResults";

    public static final String TYPE_HINT = "net.slp.typeHint";

    public static final String SECURITY_ENABLE = "net.slp.securityEnable";

    public static final String REGISTER_WITH_DA = "net.slp.registerWithDa";

    public static final String ANSWER_BROADCAST = "net.slp.answerBroadcast";

    public static final String UNICAST_REQUEST_TIMEOUT = "net.slp.unicastRequestTimeout";

    public static final String SLP_PORT = "net.slp.port";

    public static final String PACKAGE_IP_ID = "packageAddress";

    public static final String DA_IP_ADDRESS = "DAIPAddress";

    public static final String SCOPE_ID = "scope";

    /**
    * Environment key for the path to the slp.conf file.
    */
    public static final String CONFIG_FILE_ENV_KEY = "slp.conf.path";

    /**
    * Constant for the SLPAgent, telling it not to restart the SA
    * after configure.
    */
    public static final int DO_NOT_RESTART_AGENT = 0;

    /**
    * Constant for the SLPAgent, telling it to restart the SA after
    * configure.
    */
    public static final int RESTART_AGENT = 1;

    /**
    * Constant for the SLPAgent, telling it to shut down the SA after
    * configure.
    */
    public static final int SHUT_DOWN_AGENT = 2;

    private ConfigFileHandler _slpProperties;
    private static Properties _defaultSLPProperties;
    private static SLPConfig _slpConfig;
    private File _configFile;
    private static Hashtable _userDefaults;


    /**
    * Constructor.
    */
    private SLPConfig()
    throws ServiceLocationException
        {
            loadSLPConfig();
        }

    /**
    * Loads the configuration file. The path set through
    * getSLPConfig(String) may be overridden by the system property,
    * otherwise &quot;slp.conf&quot; is used.
    */
    private void loadSLPConfig()
        {
            loadDefaultProperties();
            _slpProperties = new ConfigFileHandler(_defaultSLPProperties);
            // A path given through the system property always wins over one passed to
            // getSLPConfig(String). Because _fileName is static, the chosen path also stays in
            // place for later reloads and saves.
            String tmpConfigPath = System.getProperty(CONFIG_FILE_ENV_KEY);
            if (tmpConfigPath != null)
            {
                _fileName = tmpConfigPath;
            }

            if (_fileName == null)
            {
                _fileName = DEFAULT_CONFIG_FILE;
                _configFile = new File(_fileName);
            }
            else
            {
                _configFile = new File(_fileName);
            }

            if (_configFile.exists())
            {
                try
                {
                    _slpProperties.load(_fileName);
                }
                catch (SecurityException se)
                {
                    SLPLogger.log(se);
                }
            }
            else
            {
                SLPLogger.severe("WARNING! Configuration file '" +
                DEFAULT_CONFIG_FILE + "' was not found.");
            }

            // User defaults are merged after the file is read, so they override file values. This
            // has to happen before loadPropertiesToVariables, or the parsed fields would miss
            // them.
            loadUserDefaults();
            loadPropertiesToVariables();

            try
            {
                // This runs after loadPropertiesToVariables on purpose. If the multicast group
                // cannot be resolved, broadcast-only mode is forced over whatever the
                // configuration said. Running it earlier would let the file value overwrite the
                // fallback.
                _multicastAddress = InetAddress.getByName(MULTICAST_SLP_ADDRESS);
            }
            catch (UnknownHostException e)
            {
                SLPLogger.log(e);
                _isBroadcastOnly = true;
            }

            try
            {
                // If this fails, _broadcastAddress keeps its previous value, which is null on
                // first load.
                _broadcastAddress = InetAddress.getByName(_slpProperties.getProperty(BROADCAST_ADDR));
            }
            catch (UnknownHostException e)
            {
                SLPLogger.log(e);
            }

            // A JVM system property named net.slp.debug takes precedence over the configuration
            // file. Boolean.valueOf gives true only for "true" in any case, and false for null or
            // any other text.
            String debugMode = System.getProperty(SLPConfig.DEBUG,
                _slpProperties.getProperty(SLPConfig.DEBUG));
            SLPLogger.setDebugMode(Boolean.valueOf(debugMode));

        }

    /**
     * Copies every property into typed fields. Numeric values that fail their range check fall
     * back to a built-in default with a message on stderr. Boolean values are read with
     * equalsIgnoreCase on the property text, which relies on every key having a value in the
     * defaults; a key with no value at all would throw NullPointerException here.
     */
    private void loadPropertiesToVariables()
    {
        String temp = _slpProperties.getProperty(IS_DA);
        // Only "true" in any case enables DA mode; anything else, including typos, leaves it off.
        _isDA =  temp.equalsIgnoreCase(TRUE);

        try
            {
                String portS = _slpProperties.getProperty(SLP_PORT);
                _port = Integer.parseInt(portS);
                // Zero passes this check; only negative or non-numeric values fall back to 427.
                if( _port < 0 )
                {
                    throw new NumberFormatException(
                        SLP_PORT);
                }
            }
        catch (NumberFormatException e)
            {
                System.err.println(
                "Error in Configuration File: " + SLP_PORT +
            " property must be a positive integer." +
            "\nSetting to Default: " + DEFAULT_PORT);
                _port = DEFAULT_PORT;
            }

        try
            {
                temp = _slpProperties.getProperty(DA_HEARTBEAT);
                // Unlike the discovery interval, the heartbeat is configured and kept in
                // milliseconds, so 10800000 is 3 hours.
                _daHeartBeat = Integer.parseInt(temp);
                if (_daHeartBeat < 0)
                    throw new NumberFormatException();
            }
        catch (NumberFormatException e)
            {
                System.err.println(
                "Error in Configuration File: " + DA_HEARTBEAT +
            " property must be a positive integer." +
            "\nSetting to Default (3 hours)");
                _daHeartBeat = CONFIG_DA_BEAT;
            }

        _daAttributes = _slpProperties.getProperty(DA_ATTRIBUTES);

        _useScopesString = _slpProperties.getProperty(USE_SCOPES);
        try
            {
                // An unparsable scope list falls back to DEFAULT. If even that fails, _useScopes
                // keeps its previous value, which is null on first load. _useScopesString still
                // holds the rejected text.
                _useScopes = new ScopeList(_useScopesString);
            }
        catch (ServiceLocationException e)
            {
                try
                {
                    _useScopes = new ScopeList(DEFAULT_SCOPE); // Default Configuration
                }
                catch (ServiceLocationException e2)
                {
                    SLPLogger.log(e2);
                }
                SLPLogger.log(e);
            }

        // An empty property gives a one-element list holding "", not an empty list.
        _daAddresses = parseStringList(_slpProperties.getProperty(DA_ADDRESSES), EMPTY_STRING);

        temp = _slpProperties.getProperty(TRACE_DA_TRAFFIC);
        _traceDATraffic =  temp.equalsIgnoreCase(TRUE);

        temp = _slpProperties.getProperty(TRACE_MSG);
        _traceMsg =  temp.equalsIgnoreCase(TRUE);

        temp = _slpProperties.getProperty(TRACE_DROP);
        _traceDrop =  temp.equalsIgnoreCase(TRUE);

        temp = _slpProperties.getProperty(TRACE_REG);
        _traceReg =  temp.equalsIgnoreCase(TRUE);

        temp = _slpProperties.getProperty(SERIALIZED_REG_URL);
        _serializedRegURL =  temp;

        temp = _slpProperties.getProperty(IS_BROADCAST_ONLY);
        _isBroadcastOnly =  temp.equalsIgnoreCase(TRUE);

        temp = _slpProperties.getProperty(PASSIVE_DA_DETECTION);
        _passiveDADetection =  temp.equalsIgnoreCase(TRUE);

        try
            {
                temp = _slpProperties.getProperty(MULTICAST_TTL);
                _multicastTTL = Integer.parseInt(temp);
                // Accepted range is 1 to 255 inclusive.
                if ((_multicastTTL < 1) || (_multicastTTL > CONFIG_MULTICAST_TTL))
                    throw new NumberFormatException();
            }
        catch (NumberFormatException e)
            {
                System.err.println(
                "Error in Configuration File: " + MULTICAST_TTL +
            " property must be a positive integer." +
            "\nSetting to Default (" + CONFIG_MULTICAST_TTL + ")");
                _multicastTTL = CONFIG_MULTICAST_TTL;
            }

        try
            {
                // Configured in seconds, kept in milliseconds
                temp = _slpProperties.getProperty(DA_ACTIVE_DISCOVERY_INTERNAL);
                // Configured in seconds, kept in milliseconds: 900 becomes 900000. Zero is
                // accepted here.
                _DAActiveDiscoveryInterval = 1000 * Integer.parseInt(temp);
                if (_DAActiveDiscoveryInterval < 0)
                    throw new NumberFormatException();
            }
        catch (NumberFormatException e)
            {
                System.err.println(
                "Error in Configuration File: " +
            DA_ACTIVE_DISCOVERY_INTERNAL +
            " property must be a positive integer or Zero." +
            "\nSetting to Default (900 seconds)");
                // CONFIG_DA_FIND is already in milliseconds, so it is not multiplied.
                _DAActiveDiscoveryInterval = CONFIG_DA_FIND;
            }

        try
            {
                temp = _slpProperties.getProperty(MULTICAST_MAXIMUM_WAIT);
                // Kept in milliseconds as written, with no conversion; the default 15000 is 15
                // seconds.
                _multicastMaximumWait = Integer.parseInt(temp);
                if (_multicastMaximumWait < 1)
                    throw new NumberFormatException();
            }
        catch (NumberFormatException e)
            {
                System.err.println(
                "Error in Configuration File: " +
            MULTICAST_MAXIMUM_WAIT +
            " property must be a positive integer." +
            "\nSetting to Default (15 seconds)");
                _multicastMaximumWait = CONFIG_MC_MAX;
            }

        temp = _slpProperties.getProperty(MULTICAST_TIMEOUTS);
        // parseIntList returns the default list when a value is empty or invalid. It returns null
        // only when no default exists for the key.
        _multicastTimeouts = parseIntList(temp, MULTICAST_TIMEOUTS);

        temp = _slpProperties.getProperty(DA_DISCOVERY_TIMEOUTS);
        _DADiscoveryTimeouts = parseIntList(temp, DA_DISCOVERY_TIMEOUTS);

        temp = _slpProperties.getProperty(DATAGRAM_TIMEOUTS);
        _datagramTimeouts = parseIntList(temp, DATAGRAM_TIMEOUTS);

        try
            {
                temp = _slpProperties.getProperty(RANDOM_WAIT_BOUND);
                _randomWaitBound = Integer.parseInt(temp);
                if (_randomWaitBound < 1)
                    throw new NumberFormatException();
            }
        catch (NumberFormatException e)
            {
                System.err.println(
                "Error in Configuration File: " + RANDOM_WAIT_BOUND +
            " property must be a positive integer." +
            "\nSetting to Default (1 second)");
                _randomWaitBound = CONFIG_RANDOM_WAIT_BOUND;
            }

        try
            {
                temp = _slpProperties.getProperty(MTU);
                _MTU = Integer.parseInt(temp);
                // Values below 1400 are rejected rather than clamped, and replaced by 1400.
                if (_MTU < CONFIG_MTU)
                    throw new NumberFormatException();
            }
        catch (NumberFormatException e)
            {
                System.err.println(
                "Error in Configuration File: " + MTU +
            " property must be integer greater or equal to " + CONFIG_MTU + "." +
            "\nSetting to Default (" + CONFIG_MTU + " second)");
                _MTU = CONFIG_MTU;
            }

        temp = _slpProperties.getProperty(INTERFACES);
        _interfaces = parseStringList(temp, EMPTY_STRING);

        _saAttributes = _slpProperties.getProperty(SA_ATTRIBUTES);

        temp = _slpProperties.getProperty(LOCALE);
        // The country is always "us", whatever language is configured.
        _locale = new Locale(temp, DEFAULT_COUNTRY);

        try
            {
                temp = _slpProperties.getProperty(MAX_RESULTS);
                _maxResults = Integer.parseInt(temp);
                // Valid values are -1, meaning all results, or any value of 1 and above. Zero and
                // anything below -1 fall back to -1.
                if ((_maxResults < -1) || (_maxResults == 0))
                    throw new NumberFormatException();
            }
        catch (NumberFormatException e)
            {
                System.err.println(
                "Error in Configuration File: " + MAX_RESULTS +
            " property must be a positive integer or -1." +
            "\nSetting to Default (" + ALL_RESULTS + ")");
                _maxResults = ALL_RESULTS;
            }

        _typeHint =  _slpProperties.getProperty(TYPE_HINT);

        temp = _slpProperties.getProperty(SECURITY_ENABLE);
        _securityEnable =  temp.equalsIgnoreCase(TRUE);

        try
        {
            temp = _slpProperties.getProperty(UNICAST_REQUEST_TIMEOUT);
            _unicastRequestTimeout = Integer.parseInt(temp);
            // Zero is accepted. Invalid values fall back to 30000 ms without any message, unlike
            // the other numeric keys.
            if (_unicastRequestTimeout < 0)
                throw new NumberFormatException();
        }
        catch (NumberFormatException e)
        {
            _unicastRequestTimeout = DEFAULT_UNICAST_REQUEST_TIMEOUT;
        }

        temp = _slpProperties.getProperty(REGISTER_WITH_DA);
        // This is the inverse test of the other flags: only "false" in any case disables it, so
        // unknown text leaves registration enabled.
        _registerWhithDA =
            !temp.equalsIgnoreCase(FALSE);

        temp = _slpProperties.getProperty(ANSWER_BROADCAST);
        // As with registration, anything but "false" keeps broadcast answering on.
        _answerBroadcast =
            !temp.equalsIgnoreCase(FALSE);

    }

    /**
    * Parses the StringList properties from Configuration File.
    * ("net.slp.DAAddresses", "net.slp.interfaces")
    */
    public static StringVector parseStringList(String stringList,
                                               String defaultString)
        {
            // StringTokenizer skips empty tokens and does not trim. "a,,b" gives two entries, and
            // "a, b" keeps the leading space in " b". A null list throws NullPointerException.
            StringTokenizer st = new StringTokenizer(stringList, ",");
            int size = st.countTokens();
            StringVector list = null;

            // With no tokens, the result always holds exactly one element, the default string.
            if (size > 0)
            {
                // Loads the Values in the file
                list = new StringVector(size);
                for (int i = 0; i < size; i++)
                {
                    list.addElement(st.nextToken());
                }
            }
            else
            {
                // Loads the given default value
                list = new StringVector(1);
                list.addElement(defaultString);
            }
            return list;
        }

    /**
    *  Parses the IntList properties from Configuration File. E.g:
    * ("net.slp.multicastTimeouts", "net.slp.DADiscoveryTimeouts",
    * "net.slp.datagramTimeouts")
    *
    * @param aProperty A String to be parsed
    * @param aPropertyName A String holding the name of the property so
    * warning messages can be more meaningful.
    *
    */
    private IntVector parseIntList(String aProperty, String aPropertyName)
        {
            IntVector list = null;
            StringTokenizer st = new StringTokenizer(aProperty, ",");
            int size = st.countTokens();
            int i;
            String defaultValue = null;


            // The fallback comes from the built-in defaults only, never from user defaults or the
            // file.
            if (aPropertyName != null)
                defaultValue = _defaultSLPProperties.getProperty(aPropertyName);

            if (size > 0)
            {
                int num;
                list = new IntVector(size);
                try
                {
                    for (i = 0; i < size; i++)
                    {
                        num = Integer.parseInt(st.nextToken());
                        if (num <= 0)
                            throw new NumberFormatException("Number must be positive");
                        list.addElement(num);
                    }
                }
                catch (NumberFormatException e)
                {
                    System.err.println(
                    "Error in Configuration File: " + aPropertyName +
                    " property must have a list of positive integer values.");
                if (defaultValue != null)
                {
                    System.err.println("Setting to default " + defaultValue);
                    // A null property name means no fallback is looked up. The recursion therefore
                    // stops after one level, even if the default itself were unparsable.
                    list = parseIntList(defaultValue, null);
                }
                else
                {
                    System.err.println("It does not exist a default values for this property");
                }
            }
        }
    else
    {
        // Loads the Default configuration if available
        if (defaultValue != null)
        {
            // An empty property yields the default list. With no default for the key, null is
            // returned.
            list = parseIntList(defaultValue, null);
        }
    }

    return list;
    }

    /**
    * Reads the current config file name (if any) and returns it.
    *
    * @return The current SLPConfigFileName.
    */
    public String getSLPConfigFileName()
        {
            return _fileName;
        }

    /**
    * This method provides access to the SLPConfig - object by
    * this pattern-method.
    *
    * @return SLPConfig    The current SLPConfig of this instance.
    */
    public static synchronized SLPConfig getSLPConfig()
    throws ServiceLocationException
        {
            // Lazily builds the single shared instance. Once it exists, later calls return it
            // unchanged, and the file is not reread.
            if (_slpConfig == null)
                _slpConfig = new SLPConfig();
            return _slpConfig;
        }

/**
    * This method provides access to the SLPConfig - object by
    * this pattern-method.
    * This method must only be called, if the user wants to have
    * ANOTHER name for the Config file than the default one.
    *
    * @return SLPConfig    The current SLPConfig of this instance.
    */
    public static synchronized SLPConfig getSLPConfig(String configFilePath)
    throws ServiceLocationException
        {

            // The path only takes effect if no instance exists yet. Once the singleton is built,
            // the argument is silently ignored.
            if (_slpConfig == null)
            {
                _fileName = configFilePath;
                _slpConfig = new SLPConfig();
            }

            return _slpConfig;
        }

    /**
    * Set the value for an specific String property (i.e.:net.slp.useScopes)
    *
    * @param key The String represeting the CONFIG VALUE
    * for which the new value has to be set
    * @param aValue The String Value which has to be set.
    * @return One of DO_NOT_RESTART_AGENT, RESTART_AGENT, SHUT_DOWN_AGENT to
    * be used by the invoking agent to determine whether it should be
    * restarted, shut down, or left alone.
    */
    public synchronized int setConfigValue(String key, String aValue)
        {
            // The raw text is stored and saved even when parsing rejects it. In that case the
            // field holds the fallback while the file keeps the given text. Reparsing must come
            // before saving, so the fields match what was just set.
            _slpProperties.setProperty(key, aValue);
            loadPropertiesToVariables();
            savePropertiesToDisk();
            // Only three keys ask for a restart. Every other change is applied by reparsing alone.
            return restartAgent(key);
        }

    /**
    * Gets the value for an specific String property (i.e.:net.slp.useScopes)
    *
    * @param configParam The String Config Parameter to look for
    * @return The value for that String Config Parameter.
    */
    public synchronized String getConfigValue(String configParam)
        {
            // Returns the stored text, which may differ from the parsed field when the text was
            // rejected during parsing.
            return _slpProperties.getProperty(configParam);
        }

    /**
    * Method to be called for updating the agent configuration.
    *
    * @return Should the agent be restarted?
    */
    public synchronized int reload()
        {

            // Rebuilds the property set from the defaults, the file and the current user defaults.
            // Values set through getProps() and not saved are lost. The caller is always told to
            // restart, whatever changed.
            loadSLPConfig();

            return RESTART_AGENT;
        }

    /**
    * Writes the properties to filesystem.
    */
    private void savePropertiesToDisk()
        {
            try
            {
                // Writes to the current _fileName, creating or replacing that file. Failures are
                // only logged, so the in-memory change stays in effect even if the save failed.
                _slpProperties.save(_fileName);
            }
            catch (Exception e)
            {
                SLPLogger.log(e);
            }
        }

    /**
    * Determines which Configuration parameters were changed to know
    * if the Agent has to be restarted.
    *
    * @param configParam String representing the Config Param to judge.
    */
    private int restartAgent(String configParam)
        {
            // Key matching here is case-insensitive, unlike property lookup.
            if (configParam.equalsIgnoreCase(USE_SCOPES))
            {
                return RESTART_AGENT;
            }

            if (configParam.equalsIgnoreCase(DA_ADDRESSES))
            {
                return RESTART_AGENT;
            }

            if (configParam.equalsIgnoreCase(DATAGRAM_TIMEOUTS))
            {
                return RESTART_AGENT;
            }

            return DO_NOT_RESTART_AGENT;
        }

    /**
    * Loads the Properties with the default settings
    */
    private static void loadDefaultProperties()
        {
            // Built once and shared across all instances and reloads. Every key read in
            // loadPropertiesToVariables needs an entry here.
            if (_defaultSLPProperties == null)
            {
                _defaultSLPProperties = new Properties();
                _defaultSLPProperties.setProperty(IS_DA, FALSE);
                _defaultSLPProperties.setProperty(DA_HEARTBEAT, Integer.toString(CONFIG_DA_BEAT));
                _defaultSLPProperties.setProperty(DA_ATTRIBUTES, EMPTY_STRING);
                _defaultSLPProperties.setProperty(USE_SCOPES, DEFAULT_SCOPE);
                _defaultSLPProperties.setProperty(DA_ADDRESSES, EMPTY_STRING);
                _defaultSLPProperties.setProperty(TRACE_DA_TRAFFIC, FALSE);
                _defaultSLPProperties.setProperty(TRACE_MSG, FALSE);
                _defaultSLPProperties.setProperty(TRACE_DROP, FALSE);
                _defaultSLPProperties.setProperty(TRACE_REG, FALSE);
                _defaultSLPProperties.setProperty(SERIALIZED_REG_URL, EMPTY_STRING);
                _defaultSLPProperties.setProperty(IS_BROADCAST_ONLY, FALSE);
                _defaultSLPProperties.setProperty(BROADCAST_ADDR, BROADCAST_ADDRESS);
                _defaultSLPProperties.setProperty(PASSIVE_DA_DETECTION, TRUE);
                _defaultSLPProperties.setProperty(MULTICAST_TTL, Integer.toString(CONFIG_MULTICAST_TTL));
                // Stored in seconds to match the configuration format: 900000 / 1000 = 900.
                _defaultSLPProperties.setProperty(DA_ACTIVE_DISCOVERY_INTERNAL, Integer.toString(CONFIG_DA_FIND / 1000));
                _defaultSLPProperties.setProperty(MULTICAST_MAXIMUM_WAIT, Integer.toString(CONFIG_MC_MAX));
                _defaultSLPProperties.setProperty(MULTICAST_TIMEOUTS, CONFIG_MC_RETRY);
                _defaultSLPProperties.setProperty(DA_DISCOVERY_TIMEOUTS, CONFIG_DA_DISC_RETRY);
                // The datagram timeouts share the same default list as DA discovery.
                _defaultSLPProperties.setProperty(DATAGRAM_TIMEOUTS, CONFIG_DA_DISC_RETRY);
                _defaultSLPProperties.setProperty(RANDOM_WAIT_BOUND, Integer.toString(CONFIG_RANDOM_WAIT_BOUND));
                _defaultSLPProperties.setProperty(MTU, Integer.toString(CONFIG_MTU));
                _defaultSLPProperties.setProperty(INTERFACES, EMPTY_STRING);
                _defaultSLPProperties.setProperty(SA_ATTRIBUTES, EMPTY_STRING);
                _defaultSLPProperties.setProperty(LOCALE, DEFAULT_LOCALE);
                _defaultSLPProperties.setProperty(MAX_RESULTS, Integer.toString(ALL_RESULTS));
                _defaultSLPProperties.setProperty(TYPE_HINT, EMPTY_STRING);
                _defaultSLPProperties.setProperty(SECURITY_ENABLE, FALSE);
                _defaultSLPProperties.setProperty(REGISTER_WITH_DA, TRUE);
                _defaultSLPProperties.setProperty(ANSWER_BROADCAST, TRUE);
                _defaultSLPProperties.setProperty(SLP_PORT, Integer.toString(DEFAULT_PORT));
                _defaultSLPProperties.setProperty(UNICAST_REQUEST_TIMEOUT,
                    Integer.toString(DEFAULT_UNICAST_REQUEST_TIMEOUT));
                _defaultSLPProperties.setProperty(DEBUG, "false");
            }

        }

    /**
    * Load the user defaults which have been set through setDefault(), if any,
    * into the SLP Configuration.
    */
    private void loadUserDefaults()
        {
            // Values put here override the file, because they are merged after it is loaded.
            if (_userDefaults != null)
            {
                _slpProperties.putAll(_userDefaults);
            }
        }

    /**
    * Set a default value for an SLP configuration parameter.  The default
    * value will be used for that parameter for all subsequently created
    * SLPAgents.
    */
    public static void setDefault(String key, String value)
        {
            if (_userDefaults == null)
            {
                _userDefaults = new Hashtable();
            }
            _userDefaults.put(key, value);
        }

    /**
    * Remove all user defaults which have been set through setDefault(), if any.
    */
    public static void clearUserDefaults()
        {
            // Values already merged into the current properties stay until the next reload()
            // rebuilds them.
            _userDefaults = null;
        }

    /**
    * Sets a factory that allows the user to provide custom DatagramSockets.
    *
    * @param factory A DatagramSocketFactory implementation.
    */
    public void setDatagramSocketFactory(
        DatagramSocketFactory factory)
        {
            if (factory == null)
            {
                throw new NullPointerException("socketFactory");
            }
            _datagramSocketFactory = factory;
        }

    /**
    * Gets the DatagramSocketFactory that has been provided, or,
    * if no socketFactory has been provided, the default
    * socketFactory, that simply creates regular
    * datagram sockets.
    *
    * @return A DatagramSocketFactory
    */
    public DatagramSocketFactory getDatagramSocketFactory()
        {
            // If the user has provided no factory,
            //  provide the default factory.
            if (_datagramSocketFactory == null)
            {
                // The default factory is created on first use. A factory set later replaces it.
                _datagramSocketFactory = new DatagramSocketFactoryImpl();
            }
            return _datagramSocketFactory;
        }

    /**
    * Sets a factory that allows the user to provide custom Sockets.
    *
    * @param factory A SocketFactory implementation.
    */
    public void setSocketFactory(
        SocketFactory factory)
        {
            if (factory == null)
            {
                throw new NullPointerException("socketFactory");
            }
            _socketFactory = factory;
        }

    /**
    * Gets the SocketFactory that has been provided, or,
    * if no socketFactory has been provided, the default
    * socketFactory, that simply creates regular
    * sockets.
    *
    * @return A SocketFactory
    */
    public SocketFactory getSocketFactory()
        {
            // If the user has provided no factory,
            //  provide the default factory.
            if (_socketFactory == null)
            {
                _socketFactory = new SocketFactoryImpl();
            }
            return _socketFactory;
        }


    // The next set of variables follow the naming conventions
    // of the properties variables in Configuration File

    /**
    * Gets if this sa is also a Directory Agent.
    *
    * @return True when sa and da.
    */
    public boolean isDA()
        {
            return _isDA;
        }

    /**
    * Get's the amount of time between the DA advertisements.
    *
    * @return The DA Advertisements interval in milliseconds
    */

    public int getDAHeartBeat()
        {
            return _daHeartBeat;
        }

    /**
    * Get the comma separated list of attributes to use in DA
    * advertisements (i.e., tag=value)
    *
    * @return list of DA Advertisements tags=values
    */
    public String getDAAttributes()
        {
            return _daAttributes;
        }

    /**
    * Get the list of the scope the  DA wants to register
    *
    * @return a ScopeList instance
    */
    public ScopeList getScopes()
        {
            return _useScopes;
        }

    /**
    * Get the scopes as a comma seperated String
    *
    * @return The Scopes comma separated as String.
    */
    public String getScopeString()
        {

            return _useScopes.toString();

        }

    /**
    * Get the add addresses where to register
    *
    * @return a StringVector.
    */
    public StringVector getDAAddresses()
        {
            return _daAddresses.duplicate();
        }

    /**
    * Should we trace the DA traffic?
    *
    * @return true When yes
    */
    public boolean isTracingDATraffic()
        {
            return _traceDATraffic;
        }

    /**
    * Should we trace the messages?
    *
    * @return true When yes
    */
    public boolean isTracingMsg()
        {
            return _traceMsg;
        }

    /**
    * Should we trace the dropped messages?
    *
    * @return true When yes
    */
    public boolean isTracingDropMsg()
        {
            return _traceDrop;
        }

    /**
    * Should we trace the registrations?
    *
    * @return true When yes
    */
    public boolean isTraceRegistrations()
        {
            return _traceReg;
        }

    /**
    * Gets an url for the serialized version of the registrations
    *
    * @return An url as String
    */
    public String getSerializedRegURL()
        {
            return _serializedRegURL;
        }

    /**
    * Returns weather we use only broadcasts or unicast/multicast
    *
    * @return true When the user want to use only broadcasts
    */
    public boolean isBroadcastOnly()
        {
            return _isBroadcastOnly;
        }

    /**
    * Get InetAddress of the instantiated MulticastAddress (239.255.255.253)
    *
    * @return InetAddress
    */
    public InetAddress getMulticastAddress()
        {
            return _multicastAddress;
        }

    /**
    * Get InetAddress of the instantiated BroadcastAddress
    *
    * @return InetAddress
    */
    public InetAddress getBroadcastAddress()
        {
            return _broadcastAddress;
        }

    /**
    * Returns a boolean if we use passive DA Detection
    *
    * @return true When using passive DA detection, else false
    */
    public boolean isUsingPassiveDADetection()
        {
            return _passiveDADetection;
        }

    /**
    * Returns an int representing the multicast TTL
    *
    * @return An integer representing the multicast TTL
    */
    public int getMulticastTTL()
        {
            return _multicastTTL;
        }

    /**
    * Returns an int representing the DA Discovery Interval in milliseconds
    *
    * @return An integer representing the discovery interval
    */
    public int getDAActiveDiscoveryInterval()
        {
            return _DAActiveDiscoveryInterval;
        }

    /**
    * Get the maximum time to wait on a multicast convergence algorithm
    * before assuming no more replies will arrive.
    *
    * @return The time in milliseconds as an integer.
    */
    public int getMulticastMaximumWait()
        {
            return _multicastMaximumWait;
        }

    /**
    * Get the time intervals in milliseconds after which multicast
    * requests are retransmitted
    *
    * @return An IntVector representing the Multicast timeouts
    */
    public IntVector getMulticastTimeouts()
        {
            return _multicastTimeouts;
        }

    /**
    * Get the time intervals in milliseconds
    * used in active DA Discovery
    *
    * @return An IntVector representing the time intervals
    */
    public IntVector getDADiscoveryTimeouts()
        {
            return _DADiscoveryTimeouts;
        }

    /**
    * Get the time intervals toward which the datagram
    * is sent.
    *
    * @return An IntVector representing this timeouts
    */
    public IntVector getDatagramTimeouts()
        {
            return _datagramTimeouts;
        }

    /**
    * Get the maximum time a SLPAgent should wait to reply with its
    * unicast results  in milliseconds
    *
    * @return An integer representing the random timeout
    */
    public int getRandomWaitBound()
        {
            return _randomWaitBound;
        }

    /**
    * Get the MTU being used in outgoing messages.(Messages may be fragmented)
    *
    * @return An integer representing the MTU
    */
    public int getMTU()
        {
            return _MTU;
        }

    /**
    * Get the list of interfaces to listen on.
    *
    * @return A StringVector
    */
    public StringVector getInterfaces()
        {
            return _interfaces.duplicate();
        }

    /**
    * Get the comma separated attributes in DA solicitations (i.e., tag=value)
    *
    * @return A String representing the SA registrations Attributes
    */
    public String getSAAttributes()
        {
            return _saAttributes;
        }

    /**
    * Get the Locale in which the agent performs work
    *
    * @return The used Local
    */
    public Locale getLocale()
        {
            // Returns a new Locale built from the stored language and country.
            return new Locale(_locale.getLanguage(), _locale.getCountry());
        }

    /**
    * Get the maximum results
    *
    * @return An integer representing the Maximum results in requests
    */
    public int getMaxResults()
        {
            return _maxResults;
        }

    /**
    * Get the types of URLs the SA is interested in
    *
    * @return A String representing the Types which we are interested in
    */
    public String getTypeHint()
        {
            return _typeHint;
        }

    /**
    * Returns weather we use SLP Security or not
    *
    * @return true When we use security, else false
    */
    public boolean isSecurityEnable()
        {
            return _securityEnable;
        }

    public boolean getRegisterWhithDA()
        {
            return _registerWhithDA;
        }

    public boolean getAnswerBroadcast()
        {
            return _answerBroadcast;
        }

    public int getPort()
        {
            return _port;
        }

    public int getUnicastRequestTimeout()
        {
            return _unicastRequestTimeout;
        }

    /**
     * Returns the live property set. Changes made through it are neither parsed into the typed
     * fields nor saved to disk.
     */
    public Properties getProps()
        {
            return _slpProperties;
        }



    private boolean _isDA = false;
    private int _daHeartBeat;
    private String _daAttributes;
    private String _useScopesString;
    private ScopeList _useScopes;
    private StringVector _daAddresses;
    private boolean _traceDATraffic;
    private boolean _traceMsg;
    private boolean _traceDrop;
    private boolean _traceReg;
    private String _serializedRegURL;
    private boolean _isBroadcastOnly;
    private boolean _passiveDADetection;
    private int _multicastTTL;
    private int _DAActiveDiscoveryInterval;
    private int _multicastMaximumWait;
    private int _port;
    private IntVector _multicastTimeouts;
    private IntVector _DADiscoveryTimeouts;
    private IntVector _datagramTimeouts;
    private int _randomWaitBound;
    private int _MTU;
    private StringVector _interfaces;
    private String _saAttributes;
    private Locale _locale;
    private int _maxResults;
    private String _typeHint;
    private boolean _securityEnable;
    private InetAddress _broadcastAddress;
    private InetAddress _multicastAddress;
    private Random randomWait;
    /**
     * Static so it can be set before the private constructor runs. It outlives the instance and is
     * reused by reload() and save.
     */
    private static String _fileName;
    /**
     * Overwritten on every load. This initial value only applies before loadPropertiesToVariables
     * runs.
     */
    private boolean _registerWhithDA =
    true;      // Register with the Directory Agent?
    private boolean _answerBroadcast =
    true;
    private int _unicastRequestTimeout;

    private DatagramSocketFactory _datagramSocketFactory;
    private SocketFactory _socketFactory;
}

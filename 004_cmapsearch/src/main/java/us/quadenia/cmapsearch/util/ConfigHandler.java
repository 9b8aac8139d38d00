/*
 * Builds one property set from three layers, each overriding the one before it: defaults from
 * getDefaultProperties, then a properties file found on disk, then JVM system properties for names
 * already present. getString reads the merged set and falls back to a system property for absent
 * names. getInt and getBoolean parse that string and use the given default when the name is
 * missing.
 */
package us.quadenia.cmapsearch.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * ConfigHandler
 * 
 * Class that handles the configuration parameters for this server.
 */
public class ConfigHandler {

    public ConfigHandler(String configFilename) {
            initProps (configFilename);
    }

    public String getString (String propertyName) {
            String sAux = _serverProps.getProperty(propertyName);
            if (sAux == null)
                    sAux = System.getProperty(propertyName);
            return sAux;
    }

    public String getString (String propertyName, String defaultValue) {
        String sAux =  getString (propertyName);
        if (sAux == null)
            sAux = defaultValue;
        return sAux;
    }
      
    /**
     * A missing name or a value that does not parse, such as "12a" or "", yields defaultValue.
     */
    public int getInt (String propertyName, int defaultValue) {
            String strAux = getString (propertyName);
            if (strAux == null)
                    return defaultValue;
            try {
                    return Integer.parseInt(strAux);
            } catch (Exception ex) { }
            return defaultValue;
    }

    /**
     * Boolean.valueOf is true only for "true" in any case, so "yes" or "1" returns false, not
     * defaultValue.
     */
    public boolean getBoolean (String propertyName, boolean defaultValue) {
            String strAux = getString (propertyName);
            if (strAux == null)
                    return defaultValue;
            try {
                    return Boolean.valueOf(strAux).booleanValue();
            } catch (Exception ex) { }
            return defaultValue;
    }

    /**
     * Tries the name as given first, then under ../conf/, and returns the absolute path of the
     * first regular file found, or null if neither exists.
     */
    public String locateConfigFile (String configFilename) {
            //try to get the file without taking into account any "conf" folder.
            String filepath = null;
            File fileAux = new File (configFilename);
            if (fileAux.isFile())
                    filepath = fileAux.getAbsolutePath();
            //try to get the file living in the ../conf folder (i.e. in the conf dir root):
            if (filepath == null) {
                    fileAux = new File ("../conf/"+configFilename);
                    if (fileAux.isFile())
                            filepath = fileAux.getAbsolutePath();
            }

            return filepath;
    }
    
    /**
     * Subclasses can override this to supply built-in defaults. initProps keeps the returned
     * object as the merged set and writes file and system values into it.
     */
    public Properties getDefaultProperties() {
    	System.out.println("ServerConfig :: getDefaultProperties() has not been overriden. ** WARNING **");
    	return new Properties();
    }

    public void printConfig() {
        System.out.println("**************************************************");
        System.out.println("Config values:\n");
        Enumeration enumAux = _serverProps.keys();
        while (enumAux.hasMoreElements()) {
            String key = (String)enumAux.nextElement();
            System.out.println (key+" : "+_serverProps.getProperty(key));
        }
        System.out.println("**************************************************");
    }

    private void initProps (String configFilename) {
        _configFile = locateConfigFile(configFilename);
        if (_configFile == null) {
            System.out.println("ServerConfig :: config file ["+configFilename+"] was NOT found.");   
        }
        else
            System.out.println("ServerConfig :: config file ["+configFilename+"] WAS found.");   
      
        //read props from the defaults:
        _serverProps = getDefaultProperties();
        //fail-safe in case the implementation provides a null:
        if (_serverProps == null)
            _serverProps = new Properties();
        // A null path gives an empty set, and a failed load gives null, which is replaced here by
        // an empty set, so an unreadable file leaves only the defaults.
        Properties fileProps = loadPropsFromFile(_configFile);;
        //the file could not be read:
        if (fileProps == null)
            fileProps = new Properties();
        
        //Transfer the properties from the file to the default list
        String propName;
        String propValue;
        Enumeration enumAux = fileProps.propertyNames();
        while (enumAux.hasMoreElements()) {
        	propName = (String)enumAux.nextElement();
        	propValue = fileProps.getProperty(propName);
        	_serverProps.setProperty(propName, propValue);
        }
        
        //finally, replace all properties found in the environment (these are the most
        //relevant, since they overwrite any other previous sources):
        Vector vAux = new Vector();
        // The names are copied into a vector before any setProperty call. Only names that the
        // defaults or the file already define are checked, so -Dport=9090 replaces port only if
        // port appeared in one of them.
        enumAux = _serverProps.propertyNames();
        while (enumAux.hasMoreElements()) 
        	vAux.add(enumAux.nextElement());
        enumAux = vAux.elements();
        while (enumAux.hasMoreElements()) {
        	propName = (String)enumAux.nextElement();
        	propValue = System.getProperty(propName);
        	if (propValue != null)
        		_serverProps.setProperty(propName, propValue);
        }
         
    }
  
    /**
     * Returns an empty set for a null path and null when opening or loading fails. The stream is
     * closed whenever it was opened.
     */
    private Properties loadPropsFromFile (String file) {
            Properties propAux = new Properties();
            if (file == null) return propAux;
            FileInputStream fis = null;
            try {
                    fis = new FileInputStream (file);
                    propAux.load(fis);
            } catch (Exception ex) { propAux = null; }
            finally {
                    if (fis != null)
                            try { fis.close(); } catch (Exception ex) { }
            }
            return propAux;
    }

    private Properties _serverProps;
    private String _configFile = null;
}

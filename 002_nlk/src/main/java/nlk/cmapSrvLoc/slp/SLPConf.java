/*
 * Wraps an SLPConfig behind ProtocolConfig and loads it lazily: init() and both accessors fall
 * back to the default configuration when none is loaded yet, while init(configFile) always
 * replaces it.
 */
package nlk.cmapSrvLoc.slp;

import nlk.cmapSrvLoc.ProtocolConfig;

import us.quadenia.slp.SLPConfig;
import us.quadenia.slp.ServiceLocationException;

public class SLPConf implements ProtocolConfig {

    SLPConfig _slpConfig;
    
    public void init() throws ServiceLocationException {
	// Loads only when nothing is loaded yet, so a configuration from an earlier init(configFile)
	// is kept.
	if(_slpConfig == null)
	    _slpConfig = SLPConfig.getSLPConfig();
    }

    public void init(String configFile) throws ServiceLocationException{
	_slpConfig = SLPConfig.getSLPConfig(configFile);
    }


    public int setConfigValue(String key,String value) throws ServiceLocationException {
	if (_slpConfig== null)
	    _slpConfig =  SLPConfig.getSLPConfig();
	return _slpConfig.setConfigValue(key,value);
    }
    
    public String getConfigValue(String value) throws ServiceLocationException {
	if (_slpConfig==null)
	    _slpConfig = SLPConfig.getSLPConfig();
	return _slpConfig.getConfigValue(value);
    }

}

package nlk.cmapSrvLoc.slp;

import java.util.Enumeration;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerLocator;

import us.quadenia.slp.SLPConfig;
import us.quadenia.slp.ScopeList;
import us.quadenia.slp.ServiceLocationManager;
import us.quadenia.slp.ServiceType;
import us.quadenia.slp.ua.Locator;

public class SLPLocator implements ServerLocator {

    protected Locator _locator;
    protected ScopeList _scopeList;
    protected ServiceType _type;
    protected SLPConfig _conf;

    /**
     * The scope list is read once here, and only resetLocator re-reads it.
     */
    public SLPLocator() throws Exception {
        _locator = ServiceLocationManager.getLocator(null);
        _conf = SLPConfig.getSLPConfig();
        _scopeList = _conf.getScopes();
        _type = new ServiceType(Constants.SERVICE_TYPE_CMAP);
    }

    /**
     * Returns an enumeration of all the servers that implement the given service type.
     * @param serviceType
     * @return a enumeration of serverInfo objects
     */
    public Enumeration getListOfServers(String serviceType) throws Exception {
        ServiceType sType = new ServiceType(serviceType);
        // The empty predicate applies no filter, so every service of this type in the configured
        // scopes is returned.
        return new SLPEnumeration(_locator.findServices(sType, _scopeList.getScopeVector(), ""),
                                          new ServiceURLProcessor());
    }


    /**
     * Returns an enumeration of all the servers that implement the given service type
     * @param serviceType
     * @param predicate the predicate used to filter the lookup
     * @return a enumeration of serverInfo objects
     */
    public Enumeration getListOfServers(String serviceType, String predicate) throws Exception {
        ServiceType sType = new ServiceType(serviceType);
        return new SLPEnumeration(_locator.findServices(sType, _scopeList.getScopeVector(), predicate),
                                            new ServiceURLProcessor());
    }



    /**
     * Returns an enumeration of all the servers that implement the given service type for the given scope
     * @param serviceType
     * @param scopeVector
     * @return a enumeration of serverInfo objects
     */
    public Enumeration getListOfServers(String serviceType, Vector scopeVector) throws Exception {
        ServiceType sType = new ServiceType(serviceType);
        // Searches the given scopes instead of the configured _scopeList.
        return new SLPEnumeration(_locator.findServices(sType, scopeVector, ""),
                                            new ServiceURLProcessor());
    }

    /**
     * Returns an enumeration of all the servers that implement the given service type for the given scopeList and the given predicate
     * @param serviceType
     * @param scopeVector
     * @param predicate the predicate used to filter the lookup
     * @return a enumeration of serverInfo objects
      */
     public Enumeration getListOfServers(String serviceType, Vector scopeVector,String predicate) throws Exception {
        ServiceType sType = new ServiceType(serviceType);
        return new SLPEnumeration(_locator.findServices(sType, scopeVector, predicate),
                                            new ServiceURLProcessor());
     }

     /**
      * Re-reads the scopes after the reset so that later lookups use the current configuration.
      */
     public void resetLocator(){
	 _locator.resetLocator();
	 _scopeList = _conf.getScopes();
     }

     public void startSocket() throws Exception{
	 _locator.startSocket();
     }

}

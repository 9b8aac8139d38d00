package us.quadenia.slp.sa;

import java.util.Vector;

import us.quadenia.slp.ServiceLocationEnumeration;
import us.quadenia.slp.ServiceLocationException;
import us.quadenia.slp.ServiceURL;

/**
 * Registers services with the directory agents and answers requests for them.
 */
public interface Advertiser
{
    /**
     * @param attributes Vector of ServiceLocationAttribute
     * @param permanent true to renew the registration for as long as this process runs,
     *        false to let it end when the URL's lifetime runs out
     */
    void register(ServiceURL serviceURL, Vector attributes, boolean permanent) throws ServiceLocationException;

    void deregister(ServiceURL serviceURL) throws ServiceLocationException;

    /** @return the ServiceURLs registered here for the type in the scopes */
    ServiceLocationEnumeration getServices(String scopeList, String srvType, String predicate);

    /** Starts DA discovery and registration again from the current configuration. */
    void resetAdvertiser() throws ServiceLocationException;
}

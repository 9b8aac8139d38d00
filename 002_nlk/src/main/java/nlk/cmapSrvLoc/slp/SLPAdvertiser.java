package nlk.cmapSrvLoc.slp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerAdvertiser;
import nlk.cmapSrvLoc.ServerInfo;

import us.quadenia.slp.SLPConfig;
import us.quadenia.slp.ScopeList;
import us.quadenia.slp.ServiceLocationAttribute;
import us.quadenia.slp.ServiceLocationManager;
import us.quadenia.slp.ServiceURL;
import us.quadenia.slp.sa.Advertiser;

/**
  * Class that advertises a service registration using SLP technology
  *
  */
public class SLPAdvertiser implements ServerAdvertiser{

    //our advertiser
    protected Advertiser _advertiser;
    
    //Service attributes
    protected Vector _attributes;
    
    private static final String ADDR_SPEC_STR = "://";
    
    //SLP scope
    protected ScopeList _scopeList;
    
    /**
     * Constructor for a service advertiser
     * @throws Exception if the advertiser or the SLP configuration cannot be obtained.
     */
    public SLPAdvertiser() throws Exception {
	// Both the advertiser and the scope list come from the SLP library, and either can throw,
	// which is why the constructor declares Exception.
	_advertiser = ServiceLocationManager.getAdvertiser(null);
	_scopeList = SLPConfig.getSLPConfig().getScopes();
  }
    
    /**
     * Deregisters the service described by the given server info
     * @param serverInfo
     * @exception Exception if there is an error deregistering.
     */
    public void deregister(ServerInfo serverInfo) throws Exception {
      // getURLFromInfo adds entries to _attributes, so it is cleared first to keep attributes from
      // earlier calls out.
      _attributes = new Vector();

	// The lifetime is 0 here because only the URL identifies the entry being removed.
	ServiceURL url = new ServiceURL(getURLFromInfo(serverInfo),
					0);
        System.out.println("deregister: " + url);
	_advertiser.deregister(url);
    }

    /**
     * Removes an entry by the URL string that register returned, with no ServerInfo needed.
     */
    public void deregister(String url2) throws Exception {
        _attributes = new Vector();
        ServiceURL url = new ServiceURL(url2, 0);

	_advertiser.deregister(url);
    }

    /*
     * Registers the service described by the given server info with a
     * lifetime of 300 seconds and its attributes.  The return value (which
     * is a URL-look alike String) is returned in case later method calls
     * need the URL to identify this entry.
     * @exception Exception if there is an error registering.
     */
    public String register(ServerInfo serverInfo) throws Exception {
        // Must be cleared before getURLFromInfo runs, because that call fills _attributes and
        // register sends them with this entry.
        _attributes = new Vector();
	String url2 = getURLFromInfo(serverInfo);
        System.out.println("URL to register: " + url2);
	// The lifetime of 300 is in seconds.
	ServiceURL url = new ServiceURL(url2,
					300);
        
	// _attributes now holds only the attributes gathered from this serverInfo.
	_advertiser.register(url,_attributes,true);
	return url2;
    }

    /*
      This method queries an SLP directory agent and returns
      an iterator holding the objects returned from that directory agent
    */
    public Enumeration getServices(String serviceType, String filter){
	//TODO: what to do with scopelist from local config
	return new SLPEnumeration(_advertiser.getServices(_scopeList.toString(),serviceType,filter),
				  new ServiceURLProcessor());
    }

    /**
     * Hands the reset to the library advertiser. Unlike SLPLocator.resetLocator, the cached
     * _scopeList is not re-read.
     */
    public void resetAdvertiser() throws Exception {
	_advertiser.resetAdvertiser();
    }

    //This method maps a ServerInfo object into an SLP ServiceURL
    private String getURLFromInfo(ServerInfo serverInfo) {
        // The URL string holds only type, address and port. Attribute values go into _attributes,
        // not into urlBuffer.
        StringBuffer urlBuffer = new StringBuffer();
        //transport encoded here in serverInfo.serviceType
        urlBuffer.append(serverInfo.getServiceType());
        urlBuffer.append(ADDR_SPEC_STR);//this might have to be changed
        urlBuffer.append(serverInfo.getIPAddress());
	// Returns null when the port is 0 or negative, so callers then build a ServiceURL from null.
	if(serverInfo.getPortNumber() > 0) {
	    urlBuffer.append(':');
	    urlBuffer.append(serverInfo.getPortNumber());
	    // Any attribute is collected only when at least one of these fields is present and
	    // non-empty.
	    if(serverInfo.getServerId() != null ||
	       serverInfo.getServerName() != null ||
	       serverInfo.getHostName() != null ||
	       serverInfo.getServerOrg() != null ||
	       (serverInfo.getServices() != null &&
		serverInfo.getServices().hasMoreElements()) ||
	       (serverInfo.getAttributes() != null &&
		!serverInfo.getAttributes().isEmpty())) {

		if(serverInfo.getServerId() != null) {
		    writeAttribute(urlBuffer,
				   Constants.SERVER_ID,
				   serverInfo.getServerId());
		}

		if(serverInfo.getServerName() != null) {
		    writeAttribute(urlBuffer,
				   Constants.SERVER_NAME,
				   serverInfo.getServerName());
		}


		if(serverInfo.getHostName() != null) {
		    writeAttribute(urlBuffer,
				   Constants.HOST_NAME,
				   serverInfo.getHostName());
		}

		if(serverInfo.getServerOrg() != null) {
		    writeAttribute(urlBuffer,
				   Constants.SERVER_ORG,
				   serverInfo.getServerOrg());
		}

		// Reads getServices() twice before passing it on, so the Enumeration must not be consumed
		// by these checks.
		if(serverInfo.getServices() != null &&
		   serverInfo.getServices().hasMoreElements()) {
		    writeAttributeVector(urlBuffer,
					 Constants.SERVER_SERVICES,
					 serverInfo.getServices());
		}

		if(serverInfo.getAttributes() != null &&
		   !serverInfo.getAttributes().isEmpty()) {
		    writeAttributes(urlBuffer,
				    serverInfo.getAttributes());
		}

	    }

	    return urlBuffer.toString();

	} else {

	    return null;

	}

    }

    //Method to write a simple attribute(k,v)
    private void writeAttribute(StringBuffer urlBuffer,
				String id,
				Object value) {
      // Null values are skipped, so a field without a value is not advertised.
      ServiceLocationAttribute.escapeId(id);
      if (value != null) {
    	Object attributeValue = value;
        ServiceLocationAttribute.escapeValue(value);
        Vector attributeValues = new Vector();
	    attributeValues.addElement(attributeValue);
	    ServiceLocationAttribute attribute = new ServiceLocationAttribute(id,attributeValues);
        _attributes.addElement(attribute);
      }
    }

    //Method to write an attribute with multiple values: (k[],v[])
    private void writeAttributeVector(StringBuffer urlBuffer,
				      String id,
				      Enumeration values) {
	
        // Adds every remaining element in order, so the enumeration is used up afterwards.
        if(values != null && values.hasMoreElements()) {
            id=ServiceLocationAttribute.escapeId(id);
	    if (values != null && values.hasMoreElements()) {
            Vector attributeValues = new Vector();
            Object attributeValue = values.nextElement();
            ServiceLocationAttribute.escapeValue(attributeValue);
            attributeValues.addElement(attributeValue);
		    while (values.hasMoreElements()) {
                attributeValue = values.nextElement();
                ServiceLocationAttribute.escapeValue(attributeValue);
                attributeValues.addElement(attributeValue);
            }
	    ServiceLocationAttribute attribute = new ServiceLocationAttribute(id,attributeValues);
	    _attributes.addElement(attribute);
        }
      }
    }

    //Method to write the collection of ServerAttributes.
    private void writeAttributes(StringBuffer urlBuffer,
				 Hashtable attributes) {	
	// Hashtable keys come out in no fixed order, and a key that is not a String throws
	// ClassCastException.
	Enumeration e = attributes.keys();
	while(e.hasMoreElements()) {
	    String id = (String)e.nextElement();
  	    writeAttribute(urlBuffer,id,attributes.get(id));
	}
    }



}

/*
 * Converts one SLP ServiceURL into a ServerInfo; SLPLocator and SLPAdvertiser hand a new instance
 * to each SLPEnumeration they build. process checks the input, parses attributes from the URL
 * path, sorts the known ids into named fields and everything else into a hashtable, then builds a
 * full or a minimal ServerInfo. It returns null when host or port is unusable or when attribute
 * parsing fails.
 */
package nlk.cmapSrvLoc.slp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;

import us.quadenia.slp.SLPAttributeParser;
import us.quadenia.slp.ServiceLocationAttribute;
import us.quadenia.slp.ServiceLocationException;
import us.quadenia.slp.ServiceURL;

/**
 * Class to process <b>ONE</b> object that comes from SLP.
 *
 */
class ServiceURLProcessor implements SLPObjectProcessor{

    protected SLPAttributeParser _parser;

    public ServiceURLProcessor() {
      _parser = new SLPAttributeParser();
    }

    public Object process(Object object) {

      // Rejects null and non-ServiceURL input with an exception rather than returning null.
      if(object == null) {
    	  throw new NullPointerException("object");
      }else if (! (object instanceof ServiceURL) ) {
    	  throw new IllegalArgumentException();
      }

      ServiceURL serviceURL = (ServiceURL)object;
      String host = serviceURL.getHost();

      int port = serviceURL.getPort();

      String urlPath = serviceURL.getURLPath();

      String hostName = null;
      String serverName = null;
      String serverId = null;
      String serverOrg = null;
      String transport = null;

      String serviceType = serviceURL.getServiceType().getPrincipleTypeName();

      Vector services = null;
      Vector attributes = null;
      Hashtable attributeHash = new Hashtable();

      try {

	// A path of length 0 or 1 carries no attributes, so attributes stays null and the
	// minimal-record branch below is taken. substring(1) drops the path's first character before
	// parsing.
	if(urlPath.length() > 1) {
	  attributes = _parser.getServiceLocationAttributes(urlPath.substring(1));
	}

	if(attributes != null) {
	  for(int i = 0; i < attributes.size(); i++) {
	    ServiceLocationAttribute attribute =
	      (ServiceLocationAttribute)attributes.elementAt(i);

	    // Only the first occurrence of each known id fills its field. A repeat fails the null
	    // check and falls into the final else, so it lands in attributeHash under that id.
	    if(attribute.getId().equals(Constants.SERVER_NAME) &&
	       (serverName == null)) {

	      serverName = getValues(attribute);

	    } else if(attribute.getId().equals(Constants.SERVER_ID) &&
		      (serverId == null)) {

	      serverId = getValues(attribute);

	    } else if(attribute.getId().equals(Constants.HOST_NAME) &&
		      (hostName == null)) {

	      hostName = getValues(attribute);

	    } else if(attribute.getId().equals(Constants.SERVER_ORG) &&
		      (serverOrg == null)) {

	      serverOrg = getValues(attribute);

	    } else if(attribute.getId().equals(Constants.SERVER_SERVICES) &&
		      (services == null)) {

	      // services keeps the raw value Vector, while the other known ids are joined into
	      // strings.
	      services = attribute.getValues();

	    } else {
	      // Unknown ids are stored as comma-joined strings, e.g. values a and b give "a,b". A
	      // later attribute with the same id overwrites the earlier entry.
	      String addMe = getValues(attribute);

	      attributeHash.put(attribute.getId(), addMe);

	    }

	  }

	  //If possible, create a ServerInfo object.
	  if(host != null && port > 0 ) {

	    // Reached whenever parsing produced a list, even an empty one, as long as host and port
	    // are valid.
	    return new ServerInfo(serverName,
				  serverOrg,
				  hostName,
				  host,
				  port,
				  serverId,
				  services,
				  serviceType,
				  attributeHash);

	    //If not possible, return null.
	  }else {

	    System.out.println("*****incomplete record; missing values to create a serverInfo *****");
	    return null;
	  }

	} else if( host != null && port > 0 && serviceType != null) {


	  // With no parsed attributes, the record is built from host, port and service type alone.
	  ServerInfo info = new ServerInfo(host,
					   port,
					   serviceType);

	  return info;

	} else {

	  System.out.println(  "*****incomplete record; missing values to create a serverInfo *****");
	  return null;
	}

      } catch (ServiceLocationException e) {

	System.out.println("SLPlocator ServiceURLProcessor: "+
			   "ERROR PARSING ATTRIBUTES FOR SERVER:" + serviceURL);
	e.printStackTrace();


      }

      // Reached only after an attribute parse failure has been logged.
      return null;

    }


    private String getValues(ServiceLocationAttribute attribute) {

      // Joins each value's toString with commas and no spaces. An attribute with no values yields
      // the empty string.
      Enumeration e = attribute.getValues().elements();
      String toReturn = "";

      if(e.hasMoreElements()) {

	toReturn = "";

	while(e.hasMoreElements()) {

	  Object object = e.nextElement();

	  toReturn = toReturn + object.toString();
	  if(e.hasMoreElements()) {
	    toReturn = toReturn + ",";
	  }

	}


      }
      return toReturn;

    }

}

/*
 * Adapts an enumeration of ServiceURLs into an Enumeration of ServiceInfo, converting each URL
 * only when it is requested. hasMoreElements delegates straight to the wrapped enumeration;
 * nextElement takes the next URL and builds a ServiceInfo from its principal type name, host, port
 * and the attributes parsed from its URL path by one parser reused for every element.
 */
package us.quadenia.slp.util;

import java.util.Enumeration;
import java.util.Vector;

import us.quadenia.slp.SLPAttributeParser;
import us.quadenia.slp.SLPLogger;
import us.quadenia.slp.ServiceLocationAttribute;
import us.quadenia.slp.ServiceLocationEnumeration;
import us.quadenia.slp.ServiceLocationException;
import us.quadenia.slp.ServiceURL;

class URLProcessor implements Enumeration
{
	private ServiceLocationEnumeration _serviceLocationEnumeration;
	private SLPAttributeParser _parser;

	
	public URLProcessor(ServiceLocationEnumeration serviceLocationEnumeration)
	{
		_serviceLocationEnumeration = serviceLocationEnumeration;
		_parser = new SLPAttributeParser();
	}
	
	public boolean hasMoreElements()
	{
		return _serviceLocationEnumeration.hasMoreElements();
	}
	
	public Object nextElement()
	{
		ServiceInfo info = null;
		ServiceURL surl = (ServiceURL)_serviceLocationEnumeration.nextElement();

		info = new ServiceInfo(surl.getServiceType().getPrincipleTypeName(),
							   surl.getHost(),
							   surl.getPort(),
							   getAttributes(surl));
		return info;
	}
	
	private Vector getAttributes(ServiceURL surl)
	{
		Vector atts = new Vector();
		String attString = "";
		Vector slpAtts = null;
		ServiceLocationAttribute slpAtt = null;
		
		try {		
			attString = surl.getURLPath();
			
			// A path of length 0 or 1 yields no attributes; otherwise the first character is
			// dropped before parsing.
			if (attString.length() > 1)
			{
				slpAtts = _parser.getServiceLocationAttributes(attString.substring(1));
				
				for (int i = 0;i < slpAtts.size();i++)
				{
					slpAtt = (ServiceLocationAttribute)slpAtts.get(i);
				
					atts.add(new ServiceInfoAttribute(slpAtt.getId(), slpAtt.getValues()));
				}
			}
		}
		catch(ServiceLocationException ex)
		{
			// A parse failure does not stop the enumeration: it is logged and the ServiceInfo is
			// still built, with whatever attributes were added before the failure.
			System.out.println("Error parsing attributes of " + surl.toString());
			SLPLogger.log(ex);
		}
		
		return atts;
	}
}

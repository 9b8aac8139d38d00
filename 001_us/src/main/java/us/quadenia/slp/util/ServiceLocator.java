/*
 * Finds services of one type through the shared SLP locator and returns them as an Enumeration of
 * ServiceInfo objects, which URLProcessor builds one at a time from the located service URLs. The
 * one-argument lookup reads the scopes from the SLP configuration and the two-argument lookup uses
 * the caller's scopes. main is a command-line tool that prints each found service and its
 * attributes.
 */
package us.quadenia.slp.util;

import java.util.Enumeration;
import java.util.Vector;

import us.quadenia.slp.SLPConfig;
import us.quadenia.slp.ServiceLocationEnumeration;
import us.quadenia.slp.ServiceLocationException;
import us.quadenia.slp.ServiceLocationManager;
import us.quadenia.slp.ServiceType;

public class ServiceLocator
{
  public ServiceLocator()
  {
  }
  
	public static Enumeration getListOfServices(String serviceType) throws ServiceLocationException
	{		
    Vector scopes = SLPConfig.getSLPConfig().getScopes().getScopeVector();
		
		return getListOfServices(serviceType, scopes);
	}
	
	public static Enumeration getListOfServices(String serviceType, Vector scopes) throws ServiceLocationException
	{		
		ServiceType type = new ServiceType(serviceType);
    ServiceLocationEnumeration foundURLs = 
          ServiceLocationManager.getLocator(null).findServices(type, scopes, "");
		
		// Each ServiceURL becomes a ServiceInfo only when the caller calls nextElement on the
		// returned enumeration.
		return new URLProcessor(foundURLs);
	}
  
  public static void resetLocator() throws ServiceLocationException
  {
    ServiceLocationManager.getLocator(null).resetLocator();
  }

	public static void main(String[] args) throws Exception
	{
    // Only one or two arguments are accepted; anything else prints the usage and exits with status
    // 1.
    if (args.length == 0 || args.length > 2)
    {
      System.out.println("Usage: java ServiceLocator serviceType [scope]");
      System.exit(1);
    }
    
    String serviceType = args[0];
    String scope = null;
    if (args.length == 2)
      scope = args[1];

    Enumeration e = null;

    if (scope != null)
    {
      // A scope given on the command line replaces the configured scopes for this lookup.
      Vector scopes = new Vector();
      scopes.add(scope);
      
      e = getListOfServices(serviceType, scopes);
    }
    else
    {
      e = getListOfServices(serviceType);
    }
    
		for (ServiceInfo info = null;e.hasMoreElements(); ) {
			info = (ServiceInfo)e.nextElement();
      System.out.println(info);

      Vector atts = info.getAttributes();
      
      // The header is printed only when the service has at least one attribute.
      if (atts.size() > 0)
        System.out.println("Attributes:");
      
      for (int i = 0;i < atts.size();i++)
      {
        ServiceInfoAttribute att = (ServiceInfoAttribute)atts.get(i);
        
        System.out.print("id: " + att.getId());
        System.out.println(", values: " + att.getValues().toString());
			}
		}
    
    System.exit(0);
	}
}

package us.quadenia.slp.util;

import java.util.Enumeration;
import java.util.Vector;

import us.quadenia.slp.SLPConfig;
import us.quadenia.slp.ServiceLocationException;

/**
 * Background thread that polls for DAs of _daServiceType every _delay ms. It keeps _foundDAs
 * matched to the latest poll, and when a new DA appears it merges the addresses into
 * net.slp.DAAddresses.
 */
public class DALocator extends Thread
{
	long _delay;
	String _daServiceType;
	boolean _isAdvertiser;
	Vector _foundDAs;
	
	public DALocator(long delay, String daServiceType, boolean isAdvertiser)
	{
		if (daServiceType == null)
			throw new NullPointerException("daServiceType");
			
		if (delay <= 0)
			throw new IllegalArgumentException("delay value must be greater than zero");
			
		_daServiceType = daServiceType;
		_delay = delay;
		_isAdvertiser = isAdvertiser;
		_foundDAs = new Vector();
	}
	
	public void run()
	{
		while (true)
		{
			// Every Throwable from a poll is caught and logged, and the thread still sleeps
			// before the next poll. Interruption of the sleep ends the loop.
			try {
				findDAs();
			}
			catch(Throwable ex) {
				System.out.println("An error occurred trying to find DAs.");
				ex.printStackTrace();
			}
			
			try {
				sleep(_delay);
			}
			catch(InterruptedException ex) {
				return;
			}
		}
	}
	
	private void findDAs()
	{
		try {
			Enumeration foundServices = ServiceLocator.getListOfServices(_daServiceType);
			
			boolean newFound = false;
			String ipAddress = null;
			ServiceInfo info = null;
			// Snapshot of the previous poll. Each address seen now is removed from it, so whatever
			// is left afterwards is a DA that disappeared.
			Vector previouslyFound = (Vector)_foundDAs.clone();
			
			while (foundServices.hasMoreElements())
			{
				info = (ServiceInfo)foundServices.nextElement();
				
				if (info != null)
				{
					ipAddress = info.getIpAddress();
					
					if (!previouslyFound.contains(ipAddress))
					{
						newFound = true;
						
						System.out.println("A registered DA was found: " + ipAddress);
					
						_foundDAs.addElement(ipAddress);
					}
					
					// remove from previously found
					previouslyFound.remove(ipAddress);
				}
			}
			
			// what's left on previouslyFound is a DA that was
			// not found this time around - remove it from the list
			for (Enumeration lostDAs = previouslyFound.elements();lostDAs.hasMoreElements(); )
			{
				ipAddress = (String)lostDAs.nextElement();
					
				_foundDAs.remove(ipAddress);
			}
							
			// The config is rewritten only when a new DA shows up. Lost DAs leave _foundDAs but
			// are not removed from net.slp.DAAddresses, because getListOfDAs starts from the
			// configured value.
			if (newFound)
			{
				// set the net.slp.DAAddresses in the SLPConfig
				String daAddresses = getListOfDAs();
				
				if (daAddresses != null)
				{
					// Reload the config, then reset only the side this thread serves: the
					// advertiser or the locator.
					SLPConfig.setDefault("net.slp.DAAddresses", daAddresses);
					
					// reload the config
					SLPConfig.getSLPConfig().reload();
					
					if (isAdvertiser())
					{
						// reset the advertiser
						ServiceRegistrar.resetAdvertiser();
					}
					else
					{
						// reset the locator
						ServiceLocator.resetLocator();
					}
				}
			}
			else
			{
				// could check here to see if we lose all DAs
				System.out.println("No registered DAs were found at this time.");
			}
		}
		catch(ServiceLocationException ex)
		{
			System.out.println("An error occured calling the SLP locator.");
			ex.printStackTrace();
		}
	}
	
	private String getListOfDAs()
	{
		try {
			String daAddresses = SLPConfig.getSLPConfig().getConfigValue("net.slp.DAAddresses");
				
			for (Enumeration foundDAs = _foundDAs.elements();foundDAs.hasMoreElements(); )
			{
				String ipAddress = (String)foundDAs.nextElement();
				
				if (!containsAddress(daAddresses, ipAddress))
					daAddresses += "," + ipAddress;
			}
		
			return daAddresses;
		}
		catch(ServiceLocationException ex)
		{
			System.out.println("An error occured getting the SLP configuration.");
			ex.printStackTrace();
		}
		
		return null;
	}
		
	private boolean isAdvertiser()
	{
		return _isAdvertiser;
	}
	
	private static boolean containsAddress(String list, String address)
	{
		String[] entries = list.split(",");
		for (int i = 0; i < entries.length; i++)
		{
			// An entry is an address, or an address and port such as "127.0.0.1:14427".
			String entry = entries[i].trim();
			if (entry.equals(address) || entry.startsWith(address + ":"))
				return true;
		}
		return false;
	}
}

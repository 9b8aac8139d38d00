/*
 * Declares the lookup contract: service types, services and attributes are each returned as a
 * ServiceLocationEnumeration, alongside the locale, a session reset and socket startup; every
 * lookup may throw ServiceLocationException.
 */
package us.quadenia.slp.ua;

import java.util.Locale;
import java.util.Vector;

import us.quadenia.slp.ServiceLocationEnumeration;
import us.quadenia.slp.ServiceLocationException;
import us.quadenia.slp.ServiceType;
import us.quadenia.slp.ServiceURL;

public interface Locator {

	public abstract Locale getLocale();

	public abstract ServiceLocationEnumeration findServiceTypes(String s, Vector vector)
			throws ServiceLocationException;

	public abstract ServiceLocationEnumeration findServices(ServiceType servicetype, Vector vector, String s)
			throws ServiceLocationException;

	/**
	 * The two findAttributes overloads differ only in whether the target is a concrete service URL
	 * or a service type.
	 */
	public abstract ServiceLocationEnumeration findAttributes(ServiceURL serviceurl, Vector vector, Vector vector1)
			throws ServiceLocationException;

	public abstract ServiceLocationEnumeration findAttributes(ServiceType servicetype, Vector vector, Vector vector1)
			throws ServiceLocationException;

	public abstract void resetLocator();

	public abstract void startSocket() throws ServiceLocationException;
}

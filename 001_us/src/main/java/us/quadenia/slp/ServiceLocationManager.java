package us.quadenia.slp;

import java.util.Locale;

import us.quadenia.slp.sa.Advertiser;
import us.quadenia.slp.sa.ServiceAgent;
import us.quadenia.slp.ua.Locator;
import us.quadenia.slp.ua.UserAgent;

/**
 * Hands out this process's SLP agents: the service agent as Advertiser and
 * the user agent as Locator. Both use the locale of the SLP configuration.
 */
public class ServiceLocationManager
{
    /** @param locale ignored; null for the configured one */
    public static Advertiser getAdvertiser(Locale locale) throws ServiceLocationException
    {
        return ServiceAgent.getServiceAgent();
    }

    /** @param locale ignored; null for the configured one */
    public static Locator getLocator(Locale locale) throws ServiceLocationException
    {
        return UserAgent.getUserAgent();
    }
}

package us.quadenia.slp.util;

import java.util.Vector;

import us.quadenia.slp.ServiceLocationAttribute;

/**
 * An attribute of a service found or registered through ServiceLocator and ServiceRegistrar.
 */
public class ServiceInfoAttribute extends ServiceLocationAttribute
{
    public ServiceInfoAttribute(String id, Vector values)
    {
        super(id, values);
    }
}

/*
 * Holds one service's type, address, port and attribute vector, set once by the constructor and
 * only read back through the getters.
 */
package us.quadenia.slp.util;

import java.util.Vector;

/**
 * A service as ServiceLocator finds it and ServiceRegistrar registers it:
 * type, address, port and attributes (ServiceInfoAttribute).
 */
public class ServiceInfo
{
    private String _serviceType;
    private String _ipAddress;
    private int _port;
    private Vector _attributes;

    public ServiceInfo(String serviceType, String ipAddress, int port, Vector attributes)
    {
        _serviceType = serviceType;
        _ipAddress = ipAddress;
        _port = port;
        _attributes = attributes;
    }

    public String getServiceType()
    {
        return _serviceType;
    }

    public String getIpAddress()
    {
        return _ipAddress;
    }

    public int getPort()
    {
        return _port;
    }

    public Vector getAttributes()
    {
        return _attributes;
    }

    public String toString()
    {
        return _serviceType + "://" + _ipAddress + (_port > 0 ? ":" + _port : "");
    }
}

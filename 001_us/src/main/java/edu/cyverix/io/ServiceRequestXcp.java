package edu.cyverix.io;

import edu.cyverix.exception.GenericXcp;

import java.util.Hashtable;

/**
 * Thrown by RequestSender when a request could not be sent or its reply
 * not received. The code tells what failed (1 unknown host, 2 connection
 * refused, 3 no route, 4 timeout, 5 other connect failure, 6 communication,
 * 7 class not found, 8 invalid class, 9 corrupted stream, 99 other I/O);
 * the parameters tell what the request was.
 */
public class ServiceRequestXcp extends GenericXcp
{
    private Hashtable _params = new Hashtable();

    public ServiceRequestXcp(int code, Throwable rootCause)
    {
        super(code, rootCause);
    }

    /** Records a parameter of the failed request. */
    public void put(String name, Object value)
    {
        if (value != null)
            _params.put(name, value);
    }

    public String getMessage()
    {
        return "code " + getCode() + " " + _params + (_nestedXcp != null ? ": " + _nestedXcp : "");
    }

    static final long serialVersionUID = 1L;
}

package edu.cyverix.server.exception;

import edu.cyverix.exception.GenericXcp;

/**
 * Failure of a service request. Codes: 0 no such service, 1 no such
 * function, 5 the request failed, 7 talking to the service failed,
 * 8 unknown protocol.
 */
public class ServiceXcp extends GenericXcp {

    public ServiceXcp(int code, String information) {
        super(code, information);
    }

    public ServiceXcp(int code, Throwable rootCause, String serviceName) {
        super(code, rootCause);
        _serviceName = serviceName;
    }

    public String getMessage() {
        String info = (getInformation() != null) ? getInformation() : _serviceName;
        return "ServiceXcp " + getCode() + ": " + info
                + ((_nestedXcp != null) ? " (" + _nestedXcp + ")" : "");
    }

    private String _serviceName;
}

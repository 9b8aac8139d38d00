package us.quadenia.admintool.common;

import java.io.Serializable;

/**
 * A request of the administration tool to a service: "getVersion" of the
 * service's admin window, or "getGui", the window itself.
 */
public class AdminServiceRequest implements Serializable {

    public AdminServiceRequest(String serviceFunction) {
        _serviceFunction = serviceFunction;
    }

    public String getServiceFunction() {
        return _serviceFunction;
    }

    private String _serviceFunction;
}

package nlk.resio;

import java.io.Serializable;
import java.security.Principal;

/**
 * A service's answer together with the principal the request was granted to.
 */
public class ServiceResponse implements Serializable {

    public Principal getPrincipal() {
        return _principal;
    }

    public void setPrincipal(Principal principal) {
        _principal = principal;
    }

    public Object getReturnValue() {
        return _returnValue;
    }

    public void setReturnValue(Object returnValue) {
        _returnValue = returnValue;
    }

    private Principal _principal;
    private Object _returnValue;
}

package edu.cyverix.server;

import edu.cyverix.io.CommHelper;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A named service that a {@link ServiceManager} holds and hands requests to:
 * whole objects through {@link #requestToService}, or a live connection
 * through {@link #handleRequest}.
 */
public abstract class Service {

    /** @return the name clients address this service by. */
    public abstract String getServiceName();

    /** @return the kind of service, as advertised. */
    public abstract String getServiceType();

    /** @return attributes to advertise for this service, or null. */
    public abstract Hashtable getAttributes();

    /** Runs once when the service is loaded; false keeps it out. */
    public abstract boolean initService();

    public abstract boolean okToStopService();

    public abstract void restartService();

    /** Answers one request object. */
    public abstract Serializable requestToService(Serializable request, boolean synchronous);

    /** Takes over a connection that a client opened with "TalkToService". */
    public abstract void handleRequest(CommHelper commHelper, boolean synchronous);
}

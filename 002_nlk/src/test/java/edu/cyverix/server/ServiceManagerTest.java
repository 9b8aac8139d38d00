/*
 * Starts a real TCP server over a ServiceManager holding one service and sends it three requests
 * through RequestSender. The first is answered, the second is answered with null, and the third
 * names a service the manager lacks. The server runs before any request is sent.
 */
package edu.cyverix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;
import edu.cyverix.net.socket.GenericTCPServer;
import edu.cyverix.server.exception.ServiceXcp;
import edu.cyverix.utils.NullObject;

import java.io.Serializable;
import java.util.Hashtable;

import org.junit.Test;

/**
 * A server's services answer requests sent over TCP, as the resource
 * servers do; a request for a service the server lacks gets an exception.
 */
public class ServiceManagerTest {

    /** Echoes a request in upper case, and answers null to "nothing". */
    public static class Upper extends Service {
        public String getServiceName() { return "Upper"; }
        public String getServiceType() { return "Upper"; }
        public Hashtable getAttributes() { return null; }
        public boolean initService() { return true; }
        public boolean okToStopService() { return true; }
        public void restartService() {}
        public Serializable requestToService(Serializable request, boolean synchronous) {
            // "hello" becomes "HELLO"; the null answer to "nothing" is what the second assertion
            // expects to arrive as a NullObject.
            return request.equals("nothing") ? null : ((String) request).toUpperCase();
        }
        public void handleRequest(CommHelper commHelper, boolean synchronous) {}
    }

    @Test
    public void requestsReachTheirServiceAndUnknownServicesAreRefused() throws Exception {
        ServiceManager manager = new ServiceManager();
        manager.addService(new Upper());
        GenericTCPServer server = new GenericTCPServer(new ConnManager(manager), 24448, 5, 1000);
        server.start();
        try {
            // Requests go to the port the server reports, not the number passed to its
            // constructor.
            int port = server.getPort();
            assertEquals("HELLO", RequestSender.sendServiceRequest("127.0.0.1", port, "Upper", "hello"));
            assertTrue(RequestSender.sendServiceRequest("127.0.0.1", port, "Upper", "nothing") instanceof NullObject);
            Object refused = RequestSender.sendServiceRequest("127.0.0.1", port, "Lower", "hello");
            assertTrue(refused instanceof ServiceXcp);
            assertEquals(5, ((ServiceXcp) refused).getCode());
        } finally {
            // Terminating in finally frees the server's socket even when an assertion fails.
            server.terminate();
        }
    }
}

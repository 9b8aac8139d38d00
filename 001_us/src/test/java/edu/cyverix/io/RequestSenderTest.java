/*
 * Tests RequestSender against a small loopback service that runs in a background thread. The tests
 * cover one reply per request, several requests over a single accepted connection, an exception
 * from the service reaching the caller, and the error code when nothing listens. For each request
 * the service reads an action line and then an object. It writes back either "name:object" or, for
 * the name Fail, a GenericXcp with code 42.
 */
package edu.cyverix.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import edu.cyverix.exception.GenericXcp;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class RequestSenderTest
{
    /** Answers "ProcessServiceRequest:<name>" + object with name:object, on one kept-alive connection. */
    private static ServerSocket startService(final int connections) throws Exception
    {
        final ServerSocket server = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    for (int i = 0; i < connections; i++)
                    {
                        Socket s = server.accept();
                        CommHelper helper = new CommHelper();
                        helper.init(s);
                        try
                        {
                            while (true)
                            {
                                String action = helper.receiveLine();
                                // A "Still there?" probe is answered with "Still here." and the
                                // real action line is read after it, so a probe may come before
                                // any request on a kept connection.
                                if (action.equals("Still there?"))
                                {
                                    helper.sendLine("Still here.");
                                    action = helper.receiveLine();
                                }
                                // The name is everything after the first colon:
                                // "ProcessServiceRequest:Echo" gives "Echo". With no colon,
                                // indexOf is -1 and the whole line is kept.
                                String name = action.substring(action.indexOf(':') + 1);
                                Object request = helper.receiveObject();
                                if ("Fail".equals(name))
                                    helper.sendObject(new GenericXcp(42, "refused " + request));
                                else
                                    helper.sendObject(name + ":" + request);
                            }
                        }
                        catch (java.io.IOException closed)
                        {
                            // The read loop ends only when reading fails, for example when the
                            // client closes the connection. This socket is then closed and the
                            // next accept, if any is left, follows.
                            helper.closeConnection();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        // A daemon thread still blocked in accept does not keep the JVM running after the tests
        // end.
        t.setDaemon(true);
        t.start();
        return server;
    }

    @Test
    public void requestsGetRepliesOverOneKeptConnection() throws Exception
    {
        ServerSocket server = startService(1);
        int port = server.getLocalPort();
        assertEquals("Echo:hello", RequestSender.sendServiceRequest("127.0.0.1", port, "Echo", "hello", 5000));
        // the second request reuses the pooled connection: the service accepts only one
        assertEquals("Echo:42", RequestSender.sendServiceRequest("127.0.0.1", port, "Echo", Integer.valueOf(42), 5000));
        try
        {
            RequestSender.sendServiceRequestInspectReply("127.0.0.1", port, "Fail", "x", 5000);
            fail("the service's exception must be thrown");
        }
        catch (ServiceRequestXcp e)
        {
            // A ServiceRequestXcp is rethrown so that it fails the test. Only a GenericXcp
            // carrying the service's code 42 lets the test pass.
            throw e;
        }
        catch (GenericXcp e)
        {
            assertEquals(42, e.getCode());
        }
        server.close();
    }

    @Test
    public void refusedConnectionGivesCode2() throws Exception
    {
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        // Binding and then closing yields a port that was free a moment ago and most likely has no
        // listener, so the connection is refused.
        closed.close();
        try
        {
            RequestSender.sendServiceRequest("127.0.0.1", port, "Echo", "x", 2000);
            fail("nothing listens there");
        }
        catch (ServiceRequestXcp e)
        {
            // The test expects code 2 when the connection is refused.
            assertEquals(2, e.getCode());
        }
    }
}

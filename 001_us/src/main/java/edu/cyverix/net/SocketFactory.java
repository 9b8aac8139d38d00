package edu.cyverix.net;

import java.io.IOException;
import java.net.Socket;

/**
 * Creates the client sockets that RequestSender and SLP open, so a caller
 * can put another kind of socket (e.g. through a proxy) in their place.
 */
public interface SocketFactory
{
    Socket createSocket(String host, int port) throws IOException;

    /** @param timeout connect timeout in milliseconds, 0 for none */
    Socket createSocket(String host, int port, int timeout) throws IOException;
}

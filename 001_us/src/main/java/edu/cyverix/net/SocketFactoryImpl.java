/*
 * Opens plain client sockets directly to the given host and port for callers of SocketFactory.
 */
package edu.cyverix.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The default SocketFactory: plain, directly connected sockets.
 */
public class SocketFactoryImpl implements SocketFactory
{
    public Socket createSocket(String host, int port) throws IOException
    {
        return new Socket(host, port);
    }

    public Socket createSocket(String host, int port, int timeout) throws IOException
    {
        // The socket is created unconnected so that connect can apply the timeout, where 0 waits
        // without limit.
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), timeout);
        return socket;
    }
}

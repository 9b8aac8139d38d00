package us.quadenia.slp;

import java.net.DatagramSocket;

/**
 * The receiver of the messages a UDPListener takes from its datagram socket.
 */
public interface SLPMessageListener
{
    /** @param newSocket true to replace the current socket, after a socket error */
    DatagramSocket getDatagramSocket(boolean newSocket) throws ServiceLocationException;

    /** @return the task that handles a received message */
    Runnable getSLPMessageHandler(SLPMessage msg);
}

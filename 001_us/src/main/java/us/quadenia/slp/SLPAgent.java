/*
 * Abstract base for SLP agents that hands out 16-bit transaction IDs and holds the configuration,
 * while subclasses supply DA event handling, datagram sockets and message handlers.
 */
package us.quadenia.slp;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Random;

public abstract class SLPAgent implements DAListener, SLPMessageListener {

    private int _XID = new Random().nextInt() & 0xffff;

    protected SLPConfig _slpConfig;

    /**
     * Get next sequence number for a message.
     * @return Next Sequence Number.
     */
    protected synchronized int getNextXID() {
	int result = _XID;
	// The counter wraps at 16 bits and skips 0, so after returning 65535 the next call returns 1.
	_XID = (_XID+1) & 0xFFFF; 
	if (_XID == 0) {
	    _XID = 1;
	}
	return result;
    }
    public SLPConfig getSLPConfig() {
	return _slpConfig;
    }
    public abstract void newDAFound(InetSocketAddress daInfo);
    public abstract void DAGoingDown( InetSocketAddress addr );
    public abstract void DAReboot( InetSocketAddress addr );
    public abstract DatagramSocket getDatagramSocket(boolean udp)
	throws ServiceLocationException;
    public abstract Runnable getSLPMessageHandler(SLPMessage msg);
}

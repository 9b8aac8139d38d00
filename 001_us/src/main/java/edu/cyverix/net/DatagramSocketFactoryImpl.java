package edu.cyverix.net;

/**
 * The default DatagramSocketFactory: plain datagram sockets.
 */
public class DatagramSocketFactoryImpl implements DatagramSocketFactory
{
}

package edu.cyverix.net;

/**
 * Supplies the datagram sockets of SLP in place of plain ones (given to
 * SLPConfig.setDatagramSocketFactory).
 */
public interface DatagramSocketFactory
{
}

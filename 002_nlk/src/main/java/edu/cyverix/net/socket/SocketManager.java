package edu.cyverix.net.socket;

import java.net.Socket;

/**
 * A queue of accepted sockets shared by a listener, which puts them in, and
 * the consumer threads that take them out.
 */
public interface SocketManager {

    /** Queues an accepted socket for a consumer thread. */
    public void enqSocket(Socket socket);

    /** Waits for and takes out the next queued socket. */
    public Socket deqSocket();
}

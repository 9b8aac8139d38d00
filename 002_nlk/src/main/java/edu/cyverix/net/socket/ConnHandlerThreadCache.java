package edu.cyverix.net.socket;

import java.net.Socket;

/**
 * This class is a wrapper around another
 * {@link GenericTCPServer.ConnHandler} object that uses a pool of reusable
 * threads to handle incoming connections. Reusing threads avoids starting a
 * new thread for each connection. If handling a connection throws, the error
 * is reported and the thread continues running, so the server's continued
 * operation is not affected.
 * <p>
 * The ConnHandlerThreadCache class does not start any threads in advance.
 * The first incoming connection starts the first thread. Further threads are
 * started when no thread is available and the thread limit has not been
 * reached.
 *
 * @see GenericTCPServer
 */
public class ConnHandlerThreadCache implements GenericTCPServer.ConnHandler {

    /**
     * Constructor. This is illegal if the connection handler is
     * <code>null</code>.
     * @param ch The <b>app specific</b> connection handler to call whenever
     * a pooled thread picks up an incoming connection.
     */
    public ConnHandlerThreadCache(GenericTCPServer.ConnHandler ch) {

        if (ch == null) {
            throw new NullPointerException("ch");
        }

        _connHandler = ch;
        _threadLimit = 10;

        _threadCount = 0;

        _availableThreadCount = 0;
    }

    /**
     * Sets the limit on how many thread instances may be allocated. This
     * method is illegal if the limit is less than one.
     * @param limit The new thread limit.
     */
    public void setThreadLimit(int limit) {

        if (limit <= 0) {
            throw new IllegalArgumentException("limit must be > 0");
        }

        _threadLimit = limit;
    }

    /**
     * Returns the limit on how many thread instances can be allocated.
     * @return The thread limit.
     */
    public int getThreadLimit() {

        return (_threadLimit);
    }

    /**
     * Implements {@link GenericTCPServer.ConnHandler#handleConnection}.
     * This method hands the socket to a pooled thread, blocking until a
     * thread has taken the previous one. If no thread has been started yet,
     * or no thread is available and the thread limit has not been reached,
     * a new thread is started first.
     * @param socket an open communication channel to an agent on a remote
     * host. Ownership of this channel passes to the handler and should not
     * be accessed again by the caller. Also, the handler is responsible for
     * closing the socket gracefully.
     */
    public synchronized void handleConnection(Socket socket) {

        if (_threadCount == 0
                || (_availableThreadCount == 0
                        && _threadCount < _threadLimit)) {

            /*
             * At least one new handler thread is needed.
             */
            spawnThread();
        }

        while (_newConn != null) {
            try {
                wait();
            }
            catch (InterruptedException ie) {
                // ignore this condition
            }
        }

        _newConn = socket;
        notifyAll();
    }

    /**
     * Formats statistics about the thread pool and sends them to
     * standard out. This utility method can help with performance tuning, and
     * perhaps useful for debugging.
     */
    public void printStats() {

        StringBuffer sb = new StringBuffer();

        sb.append("ConnHandlerThreadCache Stats: ");
        sb.append("limit = " + _threadLimit + ", ");
        sb.append("count = " + _threadCount + ", ");
        sb.append("available = " + _availableThreadCount);

        System.out.println(sb.toString());
    }

    /**
     * Handler callback method that accesses the next incoming connection.
     * The current thread will block until the connection becomes available.
     * @return The socket reference.
     */
    synchronized protected Socket getConnection() {

        Socket s;

        ++_availableThreadCount;
        while (_newConn == null) {
            try {
                wait();
            }
            catch (InterruptedException ie) {
                // ignore this condition
            }
        }

        s = _newConn;
        --_availableThreadCount;
        _newConn = null;

        notifyAll();

        return (s);
    }

    /**
     * Starts up a new socket handler thread. The thread limit is not checked.
     */
    private synchronized void spawnThread() {

        Thread t;

        t = new HandlerThread(this, this);
        t.start();

        ++_threadCount;
    }

    /**
     * A simple thread class that repeatedly passes incoming connections to
     * its wrapped {@link GenericTCPServer.ConnHandler} implementation.
     * This class supports the pooled thread strategy of the enclosing class.
     */
    private static class HandlerThread extends Thread {

        public HandlerThread(ConnHandlerThreadCache chtc, ConnHandlerThreadCache c) {

            // Only the second reference is kept.
            _chtc = c;
        }

        public void run() {

            while (true) {
                Socket socket = _chtc.getConnection();

                try {
                    _chtc._connHandler.handleConnection(socket);
                }
                catch (Throwable t) {
                    System.out.println("Error handling the connection.");
                    t.printStackTrace();

                    System.out.println("The thread will continue running.");
                }
            }
        }

        private ConnHandlerThreadCache _chtc;
    }

    // -------------------------------------------------------------------------

    /**
     * The underlying connection handler that does the real work.
     */
    private GenericTCPServer.ConnHandler _connHandler;
    /**
     * As defined by the {@link #setThreadLimit} and {@link #getThreadLimit}
     * methods.
     */
    private int _threadLimit;
    /**
     * Number of threads that have been started. The _threadCount, the
     * _availableThreadCount and the _newConn data members need to be
     * synchronized.
     */
    private int _threadCount;
    /**
     * Number of threads that are waiting in the getConnection method
     * for the _newConn member to become non-null. Synchronization required.
     */
    private int _availableThreadCount;
    /**
     * This reference is set each time the handleConnection
     * method is called. A handler thread managed by this class is
     * always waiting for this reference to become non-null. When it
     * does, the reference is dropped into the connection handler and
     * the thread awaits the next input reference in a loop.
     * Synchronization required.
     */
    private Socket _newConn;
}

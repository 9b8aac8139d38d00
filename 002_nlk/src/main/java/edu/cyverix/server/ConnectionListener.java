package edu.cyverix.server;

import edu.cyverix.net.socket.SocketManager;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * This class accepts incoming connections and queues them for a limited
 * number of {@link ConnectionManager} consumer threads.
 */
public class ConnectionListener extends Thread implements SocketManager {

    private static final int MAX_CONSUMER_THREADS = 10;

    /**
     * Constructor.
     *
     * @param serviceManager a valid handle to a {@link ServiceManager} which
     * contains the server's registered {@link Service} implementations.
     * @param port the port number to open listening socket on.
     */
    public ConnectionListener(ServiceManager serviceManager, int port)
            throws Exception {

        if (serviceManager == null) {
            throw new NullPointerException("serviceManager");
        }
        _serviceManager = serviceManager;

        _port = port;
        _server = new ServerSocket(_port);
    }

    /**
     * Shuts down the Connection Listener by closing down the underlying
     * socket.
     */
    public void shutdown() {

        try {
            _server.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overridden method from Thread.
     */
    public void run() {

        try {
            /*
             * Continually listen for incoming requests.
             */
            while (true) {
                Socket s;

                s = _server.accept();
                s.setTcpNoDelay(true);
                enqSocket(s);
            }
        }
        catch (Exception e) {
            e.printStackTrace();

            try {
                _server.close();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * @see SocketManager#enqSocket
     */
    public synchronized void enqSocket(Socket socket) {

        try {
            socket.setTcpNoDelay(true);
        }
        catch (Exception ex) {
            /* ignore this exception */
        }

        _sockets.addElement(socket);

        /*
         * Start a new consumer thread only if none is available and we are
         * under the max number of consumer threads.
         */
        if (_numConsumersAvailable == 0
                && _numConsumersTotal < MAX_CONSUMER_THREADS) {

            new ConnectionManager(_serviceManager, this).start();
            ++ _numConsumersTotal;
        }
        System.out.println("ConnectionListener::enqSocket"
            + ": Now have " + _numConsumersTotal
            + " ConnectionManager thread" + (_numConsumersTotal == 1? "." : "s")
            + " and " + _sockets.size()
            + " queued socket" + (_sockets.size() == 1? "" : "s"));
        notify();
    }

    /**
     * @see SocketManager#deqSocket
     */
    public synchronized Socket deqSocket() {

        Socket s;

        ++_numConsumersAvailable;

        /*
         * Wait for a connection to be enqueued.
         */
        while (_sockets.size() == 0) {
            try {
                wait();
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }

        --_numConsumersAvailable;

        s = (Socket) _sockets.elementAt(0);
        _sockets.removeElementAt(0);

        return s;
    }

    private int _numConsumersAvailable;
    private int _numConsumersTotal;

    /**
     * fifo queue of Socket objects.
     */
    private Vector _sockets = new Vector();
    /**
     * The port to open the listening socket on.
     */
    private int _port;
    /**
     * The listening socket.
     */
    private ServerSocket _server;
    /**
     * A handle to the <code>ServiceManager</code> passed into the constructor.
     */
    private ServiceManager _serviceManager;
}

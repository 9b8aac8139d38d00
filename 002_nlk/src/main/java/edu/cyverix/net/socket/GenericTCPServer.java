package edu.cyverix.net.socket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class wraps a server socket and passes each accepted connection to
 * a {@link ConnHandler}. The GenericTCPServer class is a Thread subclass,
 * so the accept loop runs once the thread is started.
 *
 * @see ConnHandler
 */
public class GenericTCPServer extends Thread {

    /**
     * Application specific socket handler functionality should be
     * implemented here with an incoming connection passed into a method
     * that is free to run as long as it needs processing time.
     * <p>
     * Notes:
     * <ul>
     *   <li>
     *     If a connection handler is shared amongst multiple {@link
     *     GenericTCPServer} instances, then its implementation should be
     *     synchronized to avoid concurrency problems.
     *   </li>
     *   <li>
     *     Implementations of this interface should <i>always</i> make it a
     *     point to guarantee connection closure.
     *   </li>
     * </ul>
     */
    public interface ConnHandler {

        /*
         * These calls are synchronous. The ConnHandler callback
         * is responsible for closing the connection gracefully
         * and guaranteeing that the socket does not leak.
         */

        /**
         * The method responsible for handling the socket.
         * @param socket an open communication channel to an agent on a remote
         * host. Ownership of this channel passes to the handler and should not
         * be accessed again by the caller. Also, the handler is responsible for
         * closing the socket gracefully.
         */
        public void handleConnection(Socket socket);
    }

    /**
     * The simple interface to implement if you are concerned about what can
     * happen to your server thread while it is running. A GenericTCPServer
     * implementation will call into a registered implementation of this
     * interface when certain events occur so that you can handle fail over
     * issues as your application needs.
     *
     * @see GenericTCPServer
     */
    public interface ServerMonitor {

        /**
         * A callback that tells you when your server thread is terminating.
         */
        public void serverTerminating();

        /**
         * A callback that tells you if the ConnHandler implementation you are
         * associated with caused any Throwable objects to get thrown.
         * @param th The Throwable object that the ConnHandler implementation
         * caused.
         */
        public void connHandlerError(Throwable th);
    }

    /**
     * Constructor. Sets up the user application's socket handler
     * implementation and opens a server socket on the specified port.
     * @param ch The (<b>App</b>) ConnHandler to associate.
     * @param port The port number to open the socket on.
     * @param backlog If not -1, then this is passed to the
     * ServerSocket.ServerSocket(int, int) constructor.
     * @throws IOException if the ServerSocket cannot be set up.
     */
    public GenericTCPServer(ConnHandler ch, int port, int backlog) throws IOException {

        _connHandler = ch;
        _port = port;
        _running = false;
        _terminate = false;

        if (backlog != -1) {
            _serverSock = new ServerSocket(_port, backlog);
        }
        else {
            _serverSock = new ServerSocket(_port);
        }
    }

    /**
     * Constructor. Sets up the user application's socket handler
     * implementation and opens a server socket on the first usable
     * port of the specified range.
     * @param ch The (<b>App</b>) ConnHandler to associate.
     * @param port The starting port number to try opening the socket on.
     * @param backlog If not -1, then this is passed to the
     * ServerSocket.ServerSocket(int, int) constructor.
     * @param portRange If the specified port cannot be opened, then consecutively
     * increment up to this many ports (but not beyond 32000) to find an
     * acceptable one.
     * @throws IOException if the ServerSocket cannot be set up.
     */
    public GenericTCPServer(ConnHandler ch, int port, int backlog, int portRange) throws IOException {

        int maxPort;

        _connHandler = ch;
        _port = port;
        _running = false;
        _terminate = false;
        _serverSock = null;

        maxPort = _port + portRange;
        if (maxPort > 32000) {
            maxPort = 32000;
        }

        while (_port < maxPort) {
            try {
                if (backlog != -1) {
                    _serverSock = new ServerSocket(_port, backlog);
                }
                else {
                    _serverSock = new ServerSocket(_port);
                }
            }
            catch (IOException ioe) {
                _port++;
                if (_port >= maxPort) {
                    _port = -1;
                    throw ioe;
                }
                continue;
            }
            break;
        }
    }

    /**
     * Associates the {@link ServerMonitor} instance with the server object.
     * <p>
     * Note that it is illegal for the monitor to be <code>null</code>.
     * @param monitor The {@link ServerMonitor} implementation to register.
     */
    public void setServerMonitor(ServerMonitor monitor) {

        if (monitor == null) {
            throw new NullPointerException("sm");
        }

        _serverMonitor = monitor;
    }

    /**
     * Removes the {@link ServerMonitor} instance that is currently
     * associated with the server object.
     */
    public void clearServerMonitor() {

        _serverMonitor = null;
    }

    /**
     * Allows a caller to detect the current execution state of
     * this instance.
     * @return true while the accept loop of the thread is active.
     */
    public boolean isRunning() {

        return _running;
    }

    /**
     * This call executes the cleanup procedure. The server
     * socket is closed so that the execution thread releases and terminates.
     */
    public void terminate() {

        try {
            _terminate = true;
            _serverSock.close();
        }
        catch (Exception e) {
            // ignoring...
        }
    }

    /**
     * Returns the port number of the socket.
     * @return The port number.
     */
    public int getPort() {

        return (_port);
    }

    /**
     * Returns the Exception that caused the thread to terminate, unless the
     * termination was requested through {@link #terminate}.
     * @return an Exception object, or <code>null</code>.
     */
    public Exception getTerminatingException() {

        return _termXcp;
    }

    /**
     * This thread's execution begins here. This loop is responsible for
     * ensuring that the application's {@link ConnHandler} will
     * get called whenever an appropriate socket context exists for handling.
     */
    public void run() {

        if (_serverSock != null) {
            _termXcp = null;

            try {
                _running = true;
                while (true && !_terminate) {
                    Socket sock = _serverSock.accept();
                    try {

                        /*
                         * The application specific ConnHandler implementation
                         * is directly responsible for ensuring that the socket
                         * is closed and does not leak.
                         */
                        _connHandler.handleConnection(sock);
                    }
                    catch (Throwable th) {
                        if (_debug) {
                            th.printStackTrace();
                        }

                        if (_serverMonitor != null) {
                            _serverMonitor.connHandlerError(th);
                        }
                    }
                }
            }
            catch (Exception e) {
                /*
                 * An exception after terminate was called is expected
                 * and is not recorded.
                 */
                if (!_terminate) {
                    _termXcp = e;
                }
            }
            try {
                _serverSock.close();
            }
            catch (Exception e) {
                // ignoring...
            }
        }

        _running = false;

        if (_serverMonitor != null) {
            _serverMonitor.serverTerminating();
        }
    }

    private ConnHandler _connHandler;
    /**
     * This observer may be <code>null</code>.
     */
    private ServerMonitor _serverMonitor;
    private int _port;
    private boolean _running;
    /**
     * Exposes a way for {@link #terminate} to cleanly shutdown and
     * release the thread.
     */
    private volatile boolean _terminate;
    private ServerSocket _serverSock;
    private Exception _termXcp;
    private boolean _debug = false;
}

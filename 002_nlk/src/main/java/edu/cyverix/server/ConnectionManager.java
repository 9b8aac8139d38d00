package edu.cyverix.server;

import edu.cyverix.io.CommHelper;
import edu.cyverix.net.socket.SocketManager;
import edu.cyverix.server.exception.ServiceXcp;
import edu.cyverix.utils.NullObject;

import java.io.Serializable;
import java.net.Socket;

import nlk.util.AcceptedClasses;

/**
 * Consumer thread that repeatedly takes a queued socket from its
 * {@link SocketManager} and serves the service requests sent over it.
 */
class ConnectionManager extends Thread {

    /**
     * Constructor.
     *
     * @param serviceManager a valid handle to a {@link ServiceManager}
     * containing the server's registered services.
     * @param socketManager a valid handle to the parent {@link SocketManager}
     * for this thread.
     */
    public ConnectionManager(ServiceManager serviceManager,
            SocketManager socketManager) {

        if (socketManager == null) {
            throw new NullPointerException("socketManager");
        }
        _serviceManager = serviceManager;

        if (socketManager == null) {
            throw new NullPointerException("socketManager");
        }
        _socketManager = socketManager;
    }

    /**
     * Overridden method from Thread.
     *
     * <p>
     * Things that can throw an exception:
     * <ul>
     * <li>Not able to write/read to/from the client socket
     * <li>Either the client or server hung up prematurely
     * <li>Problem de/serializing objects
     * <li>The service thread paniced
     * </ul>
     */
    public void run() {

        while (true) {

            _socket = _socketManager.deqSocket();

            String remote = _socket.getInetAddress().getHostAddress()
                    + ":" + _socket.getPort();

            boolean terminate = true;

            try {
                CommHelper commHelper = new CommHelper();

                /*
                 * This socket must be bi-directional; the calling thread
                 * blocks until the service maps a Serializable to the
                 * specified name and the result gets passed up the
                 * chain to the object's home (this class) so it can
                 * get transmitted to the calling client.
                 */

                _socket.setSoTimeout(10 * 1000);
                if (!commHelper.init(_socket)) {
                    throw new Exception("FAILED CommHelper.init for " + remote);
                }

                do {
                    String actionName = null;
                    Object reqObj = null;
                    Object resObj = null;

                    try {
                        actionName = commHelper.receiveLine();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }

                    if (actionName == null) {
                        break;
                    }

                    if (actionName.startsWith("ProcessServiceRequest")) {

                        String serviceName = actionName.substring(actionName.indexOf(':') + 1);

                        reqObj = commHelper.receiveObject(ConnectionManager::isAcceptedClass);
                        resObj = _serviceManager.requestToService(serviceName, (Serializable) reqObj, false);

                        if (resObj == null) {
                            resObj = new NullObject();
                        }

                        commHelper.sendObject(resObj);
                    }
                    else {
                        if (actionName.equals("TalkToService")) {

                            String serviceName = commHelper.receiveLine();
                            Service serviceObject;

                            _socket.setSoTimeout(0);

                            serviceObject = _serviceManager.getService(serviceName);

                            if (serviceObject != null) {
                                commHelper.sendObject("OK");
                                serviceObject.handleRequest(commHelper, false);
                                // The service now owns the socket.
                                terminate = false;
                                break;
                            }

                            resObj = new ServiceXcp(0, serviceName);
                            commHelper.sendObject(resObj);
                        }
                    }

                    /*
                     * The purpose of this code is to enable reuse of the
                     * connection. This code reads and writes something on
                     * the socket in order to find out if it was shut down
                     * on the client side.
                     */
                    try {
                        commHelper.receiveLine();
                        commHelper.sendLine("Still here.");
                    }
                    catch (Exception e) {
                        /*
                         * Break out of the loop in order to passively close
                         * the socket.
                         */
                        break;
                    }

                } while (true);
            }
            catch (Throwable ex) {

                ex.printStackTrace();
            }

            try {
                if (terminate) {
                    _socket.close();
                }
            }
            catch (Throwable ex) {

                ex.printStackTrace();
            }
        }
    }

    /**
     * The classes that service requests carry: the program's own, the events they extend, and
     * the plain values, collections and arrays those hold.
     */
    static boolean isAcceptedClass(String name) {
        return AcceptedClasses.isAccepted(name, "core.event.ModuleEvt", "java.util.Hashtable", "java.util.Date");
    }

    private Socket _socket;
    private ServiceManager _serviceManager;
    private SocketManager _socketManager;
}

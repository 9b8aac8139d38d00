package edu.cyverix.server;

import edu.cyverix.io.CommHelper;
import edu.cyverix.net.socket.GenericTCPServer;
import edu.cyverix.server.exception.ServiceXcp;
import edu.cyverix.utils.NullObject;

import java.io.Serializable;
import java.net.Socket;

/**
 * This generic {@link edu.cyverix.net.socket.GenericTCPServer.ConnHandler}
 * implementation allows clients to reuse server threads for ProcessServiceRequest
 * connections.
 */
public class ConnManager implements GenericTCPServer.ConnHandler {

    /**
     * <code>ConnManager</code> constructor. The {@link ServiceManager} object is
     * assigned to this object so that the {@link #handleConnection} method has
     * it available to look for specific services in order to pass off incoming
     * service requests. <b>This parameter is illegal if the service manager is
     * <code>null</code></b>.
     * @throws NullPointerException if <code>serviceManager</code> is
     * <code>null</code>.
     * @param serviceManager The application's service manager.
     */
    public ConnManager(ServiceManager serviceManager) {
        if (serviceManager == null) {
            throw new NullPointerException("serviceManager");
        }

        _serviceManager = serviceManager;
    }

    public void handleConnection(Socket socket) {

        boolean reuse = false;
        String serviceName = null;

        CommHelper commHelper = new CommHelper();

        String remote = socket.getInetAddress().getHostAddress()
                + ":" + socket.getPort();

        try {
            socket.setSoTimeout(_requestReadTimeout);
            if (!commHelper.init(socket)) {
                throw new Exception("FAILED CommHelper.init for " + remote);
            }

            do {
                String actionName;
                serviceName = null;

                try {
                    actionName = commHelper.receiveLine();
                }
                catch (Exception e) {
                    /*
                     * A kept-alive connection that is not used again
                     * simply releases the thread.
                     */
                    if (reuse) {
                        log("Thread released", null, null, remote);
                        return;
                    }
                    throw new Exception("FAILED CommHelper.receiveLine for " + remote);
                }

                /*
                 * Clients check a kept-alive connection before sending
                 * the next request over it.
                 */
                if (actionName.equals("Still there?")) {
                    try {
                        commHelper.sendLine("Still here.");
                        log("Thread reused", null, null, remote);
                        socket.setSoTimeout(_requestReadTimeout);
                        actionName = commHelper.receiveLine();
                    }
                    catch (Exception e) {
                        throw new Exception("FAILED Compatibility check code for " + remote);
                    }
                }

                reuse = false;

                if (actionName.startsWith("ProcessServiceRequest")) {

                    try {
                        serviceName = actionName.substring(actionName.indexOf(':') + 1);

                        log("Handle connection", serviceName,
                                "ProcessServiceRequest", remote);

                        Serializable resObj;

                        try {
                            Serializable reqObj = (Serializable) commHelper.receiveObject(ConnectionManager::isAcceptedClass);
                            reuse = _serviceManager.isRepeatableRequest(serviceName, reqObj);

                            resObj = _serviceManager.requestToService(serviceName, reqObj, false);

                            if (resObj == null) {
                                resObj = new NullObject();
                            }
                        }
                        catch (Exception e) {
                            resObj = new ServiceXcp(5, e, serviceName);
                        }

                        commHelper.sendObject(resObj);

                        /*
                         * Decide whether the connection can be kept alive or not.
                         */
                        if (!reuse) {
                            commHelper.closeConnection();
                        }
                    }
                    catch (Throwable th) {
                        throw new ServiceXcp(5, th, serviceName);
                    }
                }
                else {
                    if (!actionName.equals("TalkToService")) {
                        log("Unknown protocol", serviceName, actionName, remote);
                        throw new ServiceXcp(8, actionName);
                    }

                    try {
                        serviceName = commHelper.receiveLine();
                        Service serviceObject;

                        log("Handle connection", serviceName,
                                "TalkToService", remote);

                        serviceObject = _serviceManager.getService(serviceName);

                        if (serviceObject == null) {
                            commHelper.sendObject(new ServiceXcp(0, serviceName));
                            commHelper.closeConnection();
                            return;
                        }

                        commHelper.sendObject("OK");
                        socket.setSoTimeout(0);

                        serviceObject.handleRequest(commHelper, false);
                    }
                    catch (Throwable th) {
                        throw new ServiceXcp(7, th, serviceName);
                    }
                }

                if (reuse) {
                    socket.setSoTimeout(_persistentConnectionLifetime);
                }

            } while (reuse);
        }
        catch (Throwable ex) {
            commHelper.closeConnection();
            log("Failed handle connection", serviceName, null, remote);
            ex.printStackTrace();
        }
    }

    /**
     * Sets the socket read timeout, in milliseconds, used while waiting for
     * a request.
     * <p>
     * @throws IllegalArgumentException if the timeout is less than zero.
     * @param timeout If your client system often has trouble communicating
     * with your server, then crank this up.
     */
    public void setRequestReadTimeout(int timeout) {

        if (timeout < 0) {
            throw new IllegalArgumentException("timeout < 0");
        }

        _requestReadTimeout = timeout;
    }

    /**
     * Returns the socket read timeout in milliseconds.
     * @return The socket timeout.
     */
    public int getRequestReadTimeout() {

        return _requestReadTimeout;
    }

    /**
     * Sets how long, in milliseconds, a kept-alive connection waits for the
     * next request after a repeatable service request was handled.
     * <p>
     * @throws IllegalArgumentException if the lifetime specified is less than
     * zero.
     * @param lifetime If your client system often has trouble communicating
     * with your server, then crank this up.
     */
    public void setPersistentConnectionLifetime(int lifetime) {

        if (lifetime < 0) {
            throw new IllegalArgumentException("lifetime < 0");
        }

        _persistentConnectionLifetime = lifetime;
    }

    /**
     * Returns the persistent connection lifetime in milliseconds.
     * @return The persistent connection lifetime.
     */
    public int getPersistentConnectionLifetime() {

        return _persistentConnectionLifetime;
    }

    /*
     * svc and cmd are allowed to be null.
     */
    private void log(String msg, String svc, String cmd, String remote) {

        try {
            System.out.println("::> " + msg + ": " + remote + " "
                    + ((svc != null)? "(srv=" + svc + ")" + " " : " ")
                    + ((cmd != null)? "(cmd=" + cmd + ")" : ""));
        }
        catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private ServiceManager _serviceManager;

    private int _requestReadTimeout = 30 * 1000;
    private int _persistentConnectionLifetime = 10 * 1000;
}

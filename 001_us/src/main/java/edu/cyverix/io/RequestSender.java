package edu.cyverix.io;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.net.SocketFactory;
import edu.cyverix.net.SocketFactoryImpl;
import edu.cyverix.utils.Stack;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Hashtable;

/** 
 * Description: This class provides an easy way to send messages
 * to services
 */
public class RequestSender
{
    /** The command used to specify that requested service be spun off to do the work */
    public static final String PROCESS_SERVICE_REQUEST = "ProcessServiceRequest";

    /** The command used to specify that the socket should be handed off to the requested service */
    public static final String TALK_TO_SERVICE = "TalkToService";

    /** Default timeout in milliseconds (2 minutes) */
    public static final int DEFAULT_TIMEOUT = 2 * 60 * 1000;

    /** Name for host address in ServiceRequestXcp */
    public static final String HOST_ADDRESS = "host.address";

    /** Name for port in ServiceRequestXcp */
    public static final String PORT = "port";

    /** Name for service name in ServiceRequestXcp */
    public static final String SERVICE_NAME = "service.name";

    /** Name for request object in ServiceRequestXcp */
    public static final String REQUEST_OBJECT = "request.object";

    /** Name for timeout in ServiceRequestXcp */
    public static final String TIMEOUT = "timeout";

    /** Use another SocketFactory instead of SocketFactoryImpl.
        A null factory is rejected with a NullPointerException. */
    public static void setSocketFactory(SocketFactory socketFactory)
    {
        if (socketFactory == null)
        {
            throw new NullPointerException("socketFactory");
        }

        _socketFactory = socketFactory;
    }

    /** 
     * Description: This allows you to get a socket connection using the socket
     *      factory so you don't have to manage this connection yourself.  The
     *      socket factory allows new sockets to be created using an alternative
     *      socket factory
     * @param  host The name of the host.
     * @param  port The port number to connect to.
     * @return Socket The socket object
     * @exception IOException thrown if connection fails
     */
    public static Socket getSocket(String host, int port) throws IOException
    {
        edu.cyverix.net.SocketFactory s = _socketFactory;
        return s.createSocket(host, port);
    }

    /**
     * Description: Sends a request to the specified host and port then return the 
     *      response from the service.
     * <br><br>
     * Description: This only sends a single line to the service.  If the
     * service needs more lines of direction then getSocket() is provided for this purpose
     * to avoid duplication of code when the service request is only a single line.
     * 
     * @param  host The host to connect to.
     * @param  port The port to connect to.
     * @param  serviceName The Service Name string sent to the process listening on specified port.
     * @param  serviceRequest The message sent to the process listening on specified port.
     * @return Object - The response from the service.
     * @exception ServiceRequestXcp - check this for the appropriate failure or exception
     * @see #sendServiceRequest(String, int, String, Serializable, int)
     */
    public static Object sendServiceRequest( String host, int port, String serviceName, Serializable serviceRequest ) throws ServiceRequestXcp
    {
        return RequestSender.sendServiceRequest( host, port, serviceName, serviceRequest, DEFAULT_TIMEOUT);
    }

    /**
     * Description This will send a service request to the specified address
     * by first attempting to use an already connected socket and then trying to
     * create a new socket if the connection is dead.
     * <br><br>
     * This only sends a single line to the service.  If the
     * service needs more lines of direction then getSocket() is provided for this purpose
     * to avoid duplication of code when the service request is only a single line.
     *
     * @param host - the host address
     * @param port - the port to connect to
     * @param serviceName - The Service Name string sent to the process
     * @param serviceRequest - The objecet of the service request
     * @param timeout - Number of milliseconds to wait for a response
     * @return the service's response
     * @exception ServiceRequestXcp if a timeout or other IO problem occurs,
     *         No GenericXcp can be returned in this fashion
     * @see #sendServiceRequest(String, int, String, Serializable)
     */
    public static Object sendServiceRequest( String host, int port, String serviceName, Serializable serviceRequest, int timeout ) throws ServiceRequestXcp
    {
        Object reply = null;
        ServiceRequestXcp sRequestXcp = null;
        CommHelper commHelper = null;

        //Use the default timeout if the timeout isn't valid
        if (timeout <= 0)
            timeout = DEFAULT_TIMEOUT;

        // initiate connection
        try
        {
            // Get an existing connection if possible
            commHelper = getCommHelper(host, port, timeout);

            // send the service request to specified socket
            commHelper.sendLine(PROCESS_SERVICE_REQUEST + ":" + serviceName);
            commHelper.sendObject(serviceRequest);

            // get reply
            reply = commHelper.receiveObject();

            // The connection was successful, so return it to the pool
            addCommHelperToPool(host, port, commHelper);
        }
        catch (ClassNotFoundException cnfe)
        {
            sRequestXcp = new ServiceRequestXcp(7, cnfe);
        }
        catch (CommException ce)
        {
            sRequestXcp = new ServiceRequestXcp(6, ce);
        }
        catch (InvalidClassException ice)
        {
            sRequestXcp = new ServiceRequestXcp(8, ice);
        }
        catch (StreamCorruptedException sce)
        {
            sRequestXcp = new ServiceRequestXcp(9, sce);
        }
        catch (IOException ioe)
        {
            // This cover IOException and the sub-classes 
            // EOFException, SocketTimeoutException, etc

            sRequestXcp = new ServiceRequestXcp(99, ioe);
        }
        catch (ServiceRequestXcp sre)
        {
            // Already been converted so just forward
            sRequestXcp = sre;
        }
        finally 
        {
            if ( sRequestXcp != null )
            {
                if ( commHelper != null )
                    commHelper.closeConnection();

                //Set up the parameters of the request
                sRequestXcp.put(HOST_ADDRESS, host);
                sRequestXcp.put(PORT, String.valueOf(port));
                sRequestXcp.put(SERVICE_NAME, serviceName);
                sRequestXcp.put(REQUEST_OBJECT, serviceRequest);
                sRequestXcp.put(TIMEOUT, String.valueOf(timeout));

                //And rethrow the exception
                throw sRequestXcp;
            }
        }

        return reply;
    }

    /**
     * This sends a service request and returns the reply from the service
     * but it also inspects the reply to see if an exception was returned.
     * If such an exception was returned then it throws that exception.  This
     * allows the calling method not to worry about casting the result to see if
     * it is a GenericXcp.
     *
     * @param host - the host address
     * @param port - the port to connect to
     * @param serviceName - The Service Name string sent to the process
     * @param serviceRequest - The objecet of the service request
     * @param timeout - Number of milliseconds to wait for a response
     * @return the service's response
     * @exception ServiceRequestXcp if a timeout or other IO problem occurs
     * @exception GenericXcp if thrown by the service
     */
    public static Object sendServiceRequestInspectReply(String host,
                                                        int port, 
                                                        String serviceName, 
                                                        Serializable serviceRequest, 
                                                        int timeout)
        throws ServiceRequestXcp, GenericXcp
    {
        Object reply = sendServiceRequest(host, port, serviceName, serviceRequest, timeout);

        if (reply instanceof GenericXcp)
        {
            throw (GenericXcp) reply;
        }

        return reply;
    }

    /**
     * This sends a service request and returns the reply from the service
     * but it also inspects the reply to see if an exception was returned.
     * If such an exception was returned then it throws that exception.  This
     * allows the calling method not to worry about casting the result to see if
     * it is a GenericXcp.
     *
     * @param host - the host address
     * @param port - the port to connect to
     * @param serviceName - The Service Name string sent to the process
     * @param serviceRequest - The objecet of the service request
     * @return the service's response
     * @exception ServiceRequestXcp if a timeout or other IO problem occurs
     * @exception GenericXcp if thrown by the service
     */
    public static Object sendServiceRequestInspectReply(
        String host, 
        int port, 
        String serviceName, 
        Serializable serviceRequest)
        throws ServiceRequestXcp, GenericXcp
    {
        Object reply = sendServiceRequest(host, port, serviceName, serviceRequest);

        if (reply instanceof GenericXcp)
        {
            throw (GenericXcp) reply;
        }

        return reply;
    }

    /**
     * Description This will attempt to talk to the specified service using the
     * default timeout.
     * 
     * This only attempts to talk to the service and does not start a
     * a dedicated process the way that sendServiceRequest does.
     *
     * @param host - the host address
     * @param port - the port to connect to
     * @param serviceName - The Service Name string sent to the process
     * @return the commHelper used to talk to the service
     * @exception ServiceRequestXcp if a timeout or other IO problem occurs
     * @exception GenericXcp if returned by the service
     * @see #talkToService(String, int, String, int)
     */
        public static CommHelper talkToService(String host,
                                           int port,
                                           String serviceName)
        throws ServiceRequestXcp, GenericXcp
    {
        return talkToService( host, port, serviceName, DEFAULT_TIMEOUT);
    }


    /**
     * Description: This will attempt to talk to the specified service but will not
     * start up a matching listener on the remote end.  This is to allow
     * multiple talks back and forth between two processes.  If it were to
     * send the request, disconnect and then try to reconnect and talk some more
     * then you have a race condition on who gets to be the one spun off to do
     * the work.
     *
     * This only attempts to talk to the service and does not start a
     * a dedicated process the way that sendServiceRequest does.
     *
     * @param host - the host address
     * @param port - the port to connect to
     * @param timeout - Number of milliseconds to wait for a response
     * @param serviceName - The Service Name string sent to the process
     * @return the commHelper used to talk to the service
     * @exception ServiceRequestXcp if a timeout or other IO problem occurs
     * @exception GenericXcp if returned by the service
     * @see #sendServiceRequest(String, int, String, Serializable)
     */
    public static CommHelper talkToService(String host, int port, String serviceName, int timeout )
        throws ServiceRequestXcp, GenericXcp
    {
        Object reply = null; //catches any exception returned by the service after contacting the serivce.
        ServiceRequestXcp sRequestXcp = null; //catches exceptions that occur while attempting to talk to the device.
        CommHelper commHelper = null;

        // Use the default timeout if the timeout isn't valid
        if (timeout <= 0)
            timeout = DEFAULT_TIMEOUT;

        // Contact the serivce and set up the connection with the commHelper
        try
        {
            commHelper = getCommHelper(host, port, timeout);

            // tell the service that the interested party wants to talk to it
            commHelper.sendLine(TALK_TO_SERVICE);

            // send the service name so the listening port knows who is handling this socket
            commHelper.sendLine(serviceName);

            // wait for a reply to make sure the service handled it
            reply = commHelper.receiveObject();

            // If the reply was an exception, then the service failed to process the call
            if (reply instanceof GenericXcp)
            {
                commHelper.closeConnection();
                throw (GenericXcp) reply;
            }

            //Disable the read timeout for the ongoing conversation
            try
            {
                commHelper.getSocket().setSoTimeout(0);
            }
            catch (SocketException ignored)
            {
            }
        }
        catch (ClassNotFoundException cnfe)
        {
            sRequestXcp = new ServiceRequestXcp(7, cnfe);
        }
        catch (InvalidClassException ice)
        {
            sRequestXcp = new ServiceRequestXcp(8, ice);
        }
        catch (StreamCorruptedException sce)
        {
            sRequestXcp = new ServiceRequestXcp(9, sce);
        }
        catch (CommException ce)
        {
            sRequestXcp = new ServiceRequestXcp(6, ce);
        }
        catch (IOException ioe)
        {
            // This covers IOException and the sub-classes
            // EOFException, SocketTimeoutException, etc

            sRequestXcp = new ServiceRequestXcp(99, ioe);
        }
        catch (ServiceRequestXcp sre)
        {
            // Already been converted so just forward
            sRequestXcp = sre;
        }
        finally
        {
            if (sRequestXcp != null)
            {
                if (commHelper != null)
                {
                    commHelper.closeConnection();
                }

                //Set up the parameters of the request
                sRequestXcp.put(HOST_ADDRESS, host);
                sRequestXcp.put(PORT, String.valueOf(port));
                sRequestXcp.put(SERVICE_NAME, serviceName);
                sRequestXcp.put(TIMEOUT, String.valueOf(timeout));

                //And rethrow the exception
                throw sRequestXcp;
            }
        }

        return commHelper;
    }

    /** Trys to find an existing connection to the host or creates a new connection */
    protected static CommHelper getCommHelper(String host,
                                              int port,
                                              int timeout)
        throws ServiceRequestXcp
    {
        ServiceRequestXcp sRequestXcp = null;

        // Use the default timeout if the timeout is invalid
        if (timeout <= 0)
            timeout = DEFAULT_TIMEOUT;

        // See if a socket is already connected to the specified host
        CommHelper commHelper = getCommHelperFromPool(host, port);

        // Try to find a connection
        try
        {
            if (commHelper == null)
            {
                //Retry while the socket cannot be bound, logging the first failure only
                Socket socket = null;
                int attempts = 0;
                boolean bindLogged = false;

                while ((socket == null) && (attempts < 100))
                {
                    try
                    {
                        socket = _socketFactory.createSocket(host,
                                                             port,
                                                             timeout);
                    }
                    catch (BindException e)
                    {
                        attempts++;

                        if (!bindLogged)
                        {
                            bindLogged = true;
                            ExceptionLog.log("BIND");
                        }
                    }
                }

                if (socket == null)
                {
                    socket = _socketFactory.createSocket(host, port, timeout);
                }

                boolean initialised = false;

                try
                {
                    socket.setSoTimeout(timeout);
                    commHelper = new CommHelper();

                    if (!commHelper.init(socket))
                        throw new CommException("Could not initilialize the CommHelper");

                    initialised = true;
                }
                finally
                {
                    if (!initialised)
                    {
                        try
                        {
                            socket.close();
                        }
                        catch (IOException ignored)
                        {
                        }
                    }
                }
            }
        }
        catch (UnknownHostException uhe)
        {
            sRequestXcp = new ServiceRequestXcp(1, uhe);
        }
        catch (ConnectException ce)
        {
            sRequestXcp = new ServiceRequestXcp(2, ce);
        }
        catch (NoRouteToHostException nrthe)
        {
            sRequestXcp = new ServiceRequestXcp(3, nrthe);
        }
        catch (SocketTimeoutException stoe)
        {
            sRequestXcp = new ServiceRequestXcp(4, stoe);
        }
        catch (CommException ce)
        {
            sRequestXcp = new ServiceRequestXcp(6, ce);
        }
        catch (IOException ioe)
        {
            //This covers IOException and the remaining sub-classes

            sRequestXcp = new ServiceRequestXcp(5, ioe);
        }


        if (sRequestXcp != null)
        {
            //If an error occurred then rethrow the exception
            throw sRequestXcp;
        }

        return commHelper;
    }


    /** Trys to find an existing connection to the host or creates a new connection
     * using the default timeout*/
    protected static CommHelper getCommHelper(String host,
                                              int port)
        throws ServiceRequestXcp
    {
        return getCommHelper(host, port, DEFAULT_TIMEOUT);
    }

    /** See if there is a CommHelper connected to this host and port */
    protected static synchronized CommHelper getCommHelperFromPool(String host, int port)
    {
        // Create a name for this connection
        String socketName = host + ":" + port;

        // See if there is a stack associated with this host and port
        Stack commHelpers = (Stack) _socketPool.get(socketName);

        // If there isn't a stack yet then return null
        if (commHelpers == null)
        {
            return null;
        }
        else // Get the next available connection
        {
            CommHelper commHelper = null;
            CommHelper testCommHelper;

            //Loop through all of the available CommHelpers to see if
            //one is immediately available or else if it is dead
            while (!commHelpers.isEmpty())
            {
                testCommHelper = (CommHelper) commHelpers.pop();

                try
                {
                    //See if CommHelper is immediately available
                    testCommHelper.sendLine("Still there?");
                    testCommHelper.receiveLine();

                    //If no exception occurred, then the CommHelper
                    //can be used
                    commHelper = testCommHelper;
                    break;
                }
                catch (Exception e)
                {
                    //The CommHelper was dead
                    //No need to handle this, but close the connection to be sure
                    testCommHelper.closeConnection();
                }
            }

            //If there are no more commHelpers in the stack then
            //remove it from the hashtable
            if (commHelpers.isEmpty())
            {
                _socketPool.remove(socketName);
            }

            return commHelper;
        }
    }

    /** Add this CommHelper to the collection of available connections */
    protected static synchronized void addCommHelperToPool(String host, int port, CommHelper commHelper)
    {
        // Create a name for this socket
        String socketName = host + ":" + port;

        // See if there is a stack associated with this host and port
        Stack commHelpers = (Stack) _socketPool.get(socketName);

        //Ensure that the stack is there
        if (commHelpers == null)
        {
            commHelpers = new Stack();
            _socketPool.put(socketName, commHelpers);
        }

        //Add the available connection to the stack
        commHelpers.push(commHelper);
    }

    private static Hashtable _socketPool = new Hashtable();

    /** The socket factory used to create new sockets */
    private static SocketFactory _socketFactory = new SocketFactoryImpl();
}

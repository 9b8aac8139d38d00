package nlk.resio;

import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;

import nlk.util.AcceptedClasses;

/**
 * Methods for sending a ping to a service.
 *
 */
public class PingHelper {
    /**
     * Send a "ping" to the specified service. This method blocks
     * until either a status response is received or a failure
     * occurs.
     *
     * @param ipAddress the IP address to which the ping should be sent
     * @param portNumber the indicated port number for the service
     * @param timeout the number of milliseconds to wait
     * for a reply before timing out.
     *
     * @return the reply line if it confirms the ping, otherwise null.
     */

    public static Object sendPing(String ipAddress,
                                  int portNumber,
                                  int timeout) {
        final String logPrefix = "PingHelper::sendPing: ";
        CommHelper helper = null;
        Object answer = null;

        if (ipAddress == null) {
            throw (new NullPointerException("ipAddr"));
        }

        if (portNumber < 0) {
            throw (new IllegalArgumentException("portNumber < 0"));
        }

        try {
            helper = RequestSender.talkToService(ipAddress,
                                                 portNumber,
                                                 "PingService",
                                                 timeout);
            if (helper != null) {
                helper.getSocket().setSoTimeout(timeout);
                helper.sendLine("PING_REQUEST");
                answer = helper.receiveLine();
                if (answer != null) {
                    if (!((String)answer).equalsIgnoreCase(
                          "PING_OK")) {
                        answer = null;
                    }
                }
            }
        }
        catch (Throwable t) {
        }
        finally {
            if (helper != null) {
                helper.closeConnection();
            }
        }
        return answer;
    }


    /**
     * Send a ping with arguments to the specified service. This method blocks
     * until either a reply is received or a failure occurs.
     *
     * @param serviceName the name of the service holding this port
     * @param ipAddress the IP address to which the ping should be sent
     * @param portNumber the indicated port number for the service
     * @param args the ping arguments to be sent.
     * @param timeout the number of milliseconds to wait
     * for a reply before timing out.
     *
     * @return the object returned as a reply to the ping request, or null
     * if no reply was received or it holds a class that no server record holds.
     */
    public static Object sendPingString(String serviceName,
                                        String ipAddress,
                                        int portNumber,
                                        String args,
                                        int timeout) {
        final String logPrefix = "PingHelper::sendPingString: ";
        CommHelper helper = null;
        Object answer = null;

        if (ipAddress == null) {
            throw (new NullPointerException("ipAddr"));
        }

        if (portNumber < 0) {
            throw (new IllegalArgumentException("portNumber < 0"));
        }

        if (args == null) {
            throw (new NullPointerException("args"));
        }

        try {
            helper = RequestSender.talkToService(ipAddress,
                                                 portNumber,
                                                 "PingService",
                                                 timeout);

            if (helper != null) {
                helper.getSocket().setSoTimeout(timeout);
                helper.sendLine("PING_REQUEST" + ":" + args);
                answer = helper.receiveObject(name -> AcceptedClasses.isAccepted(name, "java.util.Hashtable"));
            }
        }
        catch (Throwable t) {
        }
        finally {
            if (helper != null) {
                helper.closeConnection();
            }
        }
        return answer;
    }

}

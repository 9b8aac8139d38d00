/*
 * Sends service requests from a client to resource servers and returns their replies. Requests
 * addressed by server id are resolved through the ServerList. Each such request carries every
 * account/password pair known for that server: those in the XML profile, those kept in memory for
 * this run, and the current user's (or guest). When the server answers with code 55, the request
 * is re-sent with a newly prompted account added. A prompted account is kept afterwards, in the
 * profile or in the static in-memory list, so later requests to that server send it without asking
 * again.
 */
package nlk.resio;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;
import edu.cyverix.net.proxy.ProxyManager;
import edu.cyverix.utils.AppSettings;
import edu.cyverix.utils.NullObject;

import java.io.Serializable;
import java.util.Vector;

import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountPassword;
import nlk.base.ObjectId;
import nlk.base.ServerId;
import nlk.basic.BasicMod;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.ACLXcpHelper;
import nlk.util.ServerList;
import nlk.util.UserInfo;

/**
 This class provides the ability to create a connection with a
 CMapServer from the client.
 */
public class RequestHandler {

  public static void setDefaultSocketFactory () {
        // The socket factory comes from ProxyManager and applies to requests RequestSender makes
        // after this call.
        RequestSender.setSocketFactory (ProxyManager.getSocketFactory ());
  }

  public static Object sendServerRequest (String ipAddress,
                                          int port,
                                          String serviceName,
                                          Serializable serviceParam)
    throws GenericXcp
  {
    // This overload reaches a server by address and port directly: it does no ServerList lookup,
    // sets no accounts, user or client id, and never retries. Whatever RequestSender returns,
    // including an exception object, is handed back as is.
    ServiceRequest request = new ServiceRequest();
    request.setServiceParam(serviceParam);
    return RequestSender.sendServiceRequest(ipAddress, port, serviceName, request);
  }

  public static Object sendServerRequest (ObjectId serverId,
                                          String serviceName,
                                          Serializable serviceParam)
    throws GenericXcp
  {
    // The null helper is what BasicMod.promptForAccountPassword receives if the server answers
    // with code 55.
    return sendServerRequest (serverId, serviceName, serviceParam, null);
  }

  public static Object sendServerRequest (ObjectId oId,
                                          String serviceName,
                                          Serializable serviceParam,
                                          ACLXcpHelper aclXcpHelper)
    throws GenericXcp
  {
    // The ObjectId is converted through its string form, which is also the key used in
    // _transientAccountPasswords.
    ServerId serverId = new ServerId (oId.toString ());
    String logPrefix = "RequestHandler::sendServerRequest: ";
    ServerInfo si = null;

    try {
      // Get the ServerInfo for this serverId or throw an exception
      // if there isn't one;

      si = ServerList.getServerList ().getServerInfo (serverId);
      // Code 25 carries the missing server id; the catch below turns this into a GenericXcp like
      // every other failure.
      if (si == null) {
        System.out.println (logPrefix + "Couldn't find a server record for serverId " + serverId);
        // throwing a ServerNotFound exception should be the right thing.
        throw new ResioXcp (25, serverId.toString ());
      }

      AccountPassword accountPassword = null;
      AppSettings appSettings = PrivServer.getAppSettings ();
      XmlProfileHelper xmlProfileHelper = XmlProfileHelper.getXmlProfileHelper (PrivServer.getWorkingDirectory ());
      // Get all of the userId/password pairs that this user has given us
      // to use with this server.
      Vector accountsList = xmlProfileHelper.getPrincipals (serverId);
      // add in all the userId/passwords for this server that the user
      // hasn't persisted (stored in a user's account file)
      // but has left active.
      synchronized (_transientAccountPasswords) {
        // Only entries whose first element matches this server's id string are appended.
        // Vector.addElement locks the same vector, so additions made at the end of other requests
        // cannot interleave with this scan.
        for (int i = 0; i < _transientAccountPasswords.size (); i++) {
          Object[] entry = (Object[]) _transientAccountPasswords.elementAt (i);
          if (serverId.toString ().equals (entry[0])) {
            accountsList.addElement (entry[1]);
          }
        }
      }

      ServiceRequest request = new ServiceRequest ();
      request.setServiceParam (serviceParam);
      // The client id comes from the application settings and is sent with every attempt.
      request.setClientId ((ObjectId) appSettings.get ("client.id"));

      UserInfo ui = (UserInfo) appSettings.get ("userInfo");
      // Without user info, fall back to the guest account.
      Vector accountedPrincipal = new Vector();
      // With no user info, guest/guest is sent both as the request's own credentials and as an
      // entry in the accounts list.
      if (ui == null) {
        accountedPrincipal.addElement ("guest");
        accountedPrincipal.addElement ("guest");
        request.setUserId ("guest");
        request.setPassword ("guest");
      } else {
        accountedPrincipal.addElement(ui.getAccount());
        accountedPrincipal.addElement(ui.getPassword());
        request.setUserId (ui.getAccount ());
        request.setPassword (ui.getPassword ());
      }
      // The current user's pair goes last. For example, two profile pairs and one transient pair
      // give four pairs, with the user's pair fourth.
      accountsList.addElement(accountedPrincipal);

      Object reply;
      long startTime;
      // Each pass sends the whole, growing list. A code-55 reply adds the prompted pair and sends
      // again, and any other reply ends the loop. In the example above, one prompt makes the
      // second send carry five pairs. A null prompt result throws the reply, which the catch then
      // converts.
      while (true) {
        startTime = System.currentTimeMillis();
        // need to add the userId/password pairs to this request.
        request.setAccountsList(accountsList);
        reply = RequestSender.sendServiceRequest (si.getIPAddress (),
                                                  si.getPortNumber (),
                                                  serviceName,
                                                  request);
        // On a permission failure ask the user for another account and retry.
        if (reply instanceof ResioXcp &&
            ((ResioXcp) reply).getCode() == 55)
        {
          ResioXcp xcp = (ResioXcp) reply;
          // The exception's server, folder and required permission tell the prompt which account
          // is needed.
          accountPassword = BasicMod.promptForAccountPassword (aclXcpHelper,
                                                               xcp._serverId,
                                                               xcp._folderId,
                                                               xcp._requiredPerm);
          if (accountPassword != null) {
            accountedPrincipal = new Vector();
            accountedPrincipal.addElement (accountPassword._account);
            accountedPrincipal.addElement (accountPassword._password);
            accountsList.addElement (accountedPrincipal);
          } else {
            throw (ResioXcp) reply;
          }
        } else {
          break;
        }
      }
      
      // RequestSender can return an exception object as the reply; it is rethrown here so it
      // reaches the catch below.
      if (reply instanceof Throwable) {
        throw (Throwable) reply;
      } else {
        // A NullObject reply reaches the caller as null.
        if (reply instanceof NullObject) {
          reply = null;
        }
        // Only the last prompted account is kept, and only once a non-exception reply has arrived.
        // Persisted accounts go to the XML profile under this server id; the others go to the
        // in-memory list keyed by the server id string.
        if (accountPassword != null) {
          if (accountPassword._isPersisted) {
            xmlProfileHelper.addPrincipal (accountPassword._account,
                                           accountPassword._password,
                                           serverId);
          } else {
            accountedPrincipal = new Vector();
            accountedPrincipal.addElement (accountPassword._account);
            accountedPrincipal.addElement (accountPassword._password);
            _transientAccountPasswords.addElement (new Object[] {serverId.toString (), accountedPrincipal});
          }
        }
        return reply;
      }
    } catch (Throwable t) {
      // When si is null, the lookup already printed its message, so the stack trace is logged only
      // for failures after a server was found.
      if (null != si) {
        if (t instanceof GenericXcp) {
          System.out.println (logPrefix + "Received a GenericXcp from " + si.getServerName () + "(" + si.getHostName () + ")");
        } else {
          System.out.println (logPrefix + "Received a throwable from " + si.getServerName () + "(" + si.getHostName () + ")");
          System.out.println (logPrefix + "ServiceName " + serviceName);
        }
        System.out.println (logPrefix + "The stacktrace is:");
        t.printStackTrace ();
      }
      // Every throwable, including codes 25 and 55, leaves as a GenericXcp.
      throw GenericXcp.convertToGeneric (t);
    }
  }

  /**
   * Resolves the server just as sendServerRequest does, but sends no accounts and never retries.
   */
  public static CommHelper talkToService(ObjectId oId,
                                         String serviceName)
    throws GenericXcp
  {
    String logPrefix = "RequestHandler::talkToService: ";
    try {
      ServerId serverId = new ServerId (oId.toString ());
      ServerInfo si = null;

      // Get the ServerInfo for this ObjectId or throw an exception
      // if there isn't one;
      si = ServerList.getServerList ().getServerInfo (serverId);
      if (si == null) {
        System.out.println (logPrefix + "Couldn't find a server record for serverId " + serverId);
        // throwing a ServerNotFound exception should be the right thing.
        throw new ResioXcp (25, serverId.toString ());
      }
      CommHelper response = null;
      response = RequestSender.talkToService (si.getIPAddress (),
                                              si.getPortNumber (),
                                              serviceName);
      // The cast through Object keeps the Throwable test legal whatever CommHelper's type relation
      // to Throwable is.
      if ((Object) response instanceof Throwable) { throw (Throwable) (Object) response; }
      // A null response fails this test, so it is logged and null is returned.
      if (!(response instanceof CommHelper)) {
        System.out.println (logPrefix + "ERROR!!!!!:Received reply of unexpected type " + response + " from " + si.getHostName ());
      }
      return response;
    } catch (Throwable t) {
      throw GenericXcp.convertToGeneric (t);
    }
  }

  /**
   * Each entry is an Object[] of a server id string and a two-element Vector of account and
   * password. The list is static, so it is shared by all requests in the process; entries are only
   * ever added.
   */
  private static Vector _transientAccountPasswords = new Vector();
  
}

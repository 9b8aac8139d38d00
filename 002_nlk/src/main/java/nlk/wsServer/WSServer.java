package nlk.wsServer;

import java.rmi.Remote;
import java.rmi.RemoteException;

import us.quadenia.cmapsearch.wsServer.common.ServerReply;
import us.quadenia.cmapsearch.wsServer.common.ServiceRequest;

/**
 * The web search server as an RMI object, bound as "WSServer".
 */
public interface WSServer extends Remote
{
	public ServerReply processRequest(ServiceRequest request) throws RemoteException;
}

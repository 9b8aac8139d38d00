package nlk.SynchCollabService;

import edu.cyverix.io.CommHelper;
import edu.cyverix.server.Service;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import nlk.SynchCollabMod.ClientCommunicationHandler;
import nlk.SynchCollabMod.MessageListener;
import nlk.SynchCollabMod.messages.GetSessionClientsMessage;
import nlk.SynchCollabMod.messages.Message;
import nlk.base.ObjectId;
import nlk.event.SynchCollab.CollaborationReplyFromClientEvt;
import nlk.event.SynchCollab.CollaborationReplyFromServiceEvt;
import nlk.event.SynchCollab.CollaborationReqToClientEvt;
import nlk.event.SynchCollab.CollaborationReqToServiceEvt;
import nlk.event.SynchCollab.CollaborationSessionCreatedEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.resio.PrivServer;
import nlk.resio.ServiceRequest;

/**
 * The resource server's "CollaborationService": a client refused the lock of a map asks here to
 * collaborate on it. The request goes to the lock owner in the messages it polls for; the owner's
 * answer comes back here. When it accepts, the owner is told that the session is created, and the
 * requester gets its answer once the owner has joined that session at the collaboration service
 * (ClientCommunicationHandler's host), so that the owner is the session's master.
 */
public class CollaborationService extends Service {

    public static final String SERVICE_NAME = "CollaborationService";
    static final int TIMEOUT = 0, ACCEPTED = 1, DENIED = 2;
    static final long ANSWER_TIMEOUT = 90000, SESSION_TIMEOUT = 20000; // the owner polls every 5 s

    // request key (map id:requesting client id) -> Boolean answer of the lock owner
    private final Hashtable _answers = new Hashtable();

    public String getServiceName() { return SERVICE_NAME; }
    public String getServiceType() { return SERVICE_NAME; }
    public Hashtable getAttributes() { return null; }
    public boolean initService() { return true; }
    public boolean okToStopService() { return true; }
    public void restartService() {}
    public void handleRequest(CommHelper commHelper, boolean synchronous) {}

    public Serializable requestToService(Serializable request, boolean synchronous)
    {
        Object evt = ((ServiceRequest) request).getServiceParam();
        if (evt instanceof CollaborationReqToServiceEvt)
            return requestCollaboration((CollaborationReqToServiceEvt) evt);
        // the owner's answer; the service's own events, posted in the owner's program, come back here too
        if (evt instanceof CollaborationReplyFromClientEvt)
        {
            CollaborationReplyFromClientEvt reply = (CollaborationReplyFromClientEvt) evt;
            synchronized (_answers)
            {
                _answers.put(reply.getCMapId() + ":" + reply.getRequestingClientId(), Boolean.valueOf(reply.isCollaborationAccepted()));
                _answers.notifyAll();
            }
        }
        return new ServiceRequestRepEvt();
    }

    private CollaborationReplyFromServiceEvt requestCollaboration(CollaborationReqToServiceEvt req)
    {
        ObjectId mapId = req.getCMapId(), owner = req.getLockOwnerClientId(), serverId = req.getServerId();
        String key = mapId + ":" + req.getRequestingClientId();
        PrivServer server = PrivServer.getPrivServer();
        _answers.remove(key); // an answer left from an earlier request is not this request's answer
        server.addMessage(owner, new CollaborationReqToClientEvt(req.getRequestingClientUserName(), mapId, serverId,
                req.getRequestingClientId(), owner, String.valueOf(PrivServer.getAppSettings().get("server.ip.address")),
                req.getCMapName(), false));
        Boolean answer;
        synchronized (_answers)
        {
            for (long end = System.currentTimeMillis() + ANSWER_TIMEOUT; (answer = (Boolean) _answers.remove(key)) == null
                    && System.currentTimeMillis() < end;)
            {
                try { _answers.wait(500); } catch (InterruptedException e) { break; }
            }
        }
        int response = answer == null ? TIMEOUT : answer.booleanValue() ? ACCEPTED : DENIED;
        if (response == ACCEPTED)
        {
            server.addMessage(owner, new CollaborationSessionCreatedEvt(mapId, serverId));
            waitForSession(serverId, mapId);
        }
        return new CollaborationReplyFromServiceEvt(null, mapId, req.getRequestingClientId(), owner, response, serverId, req.getCMapName());
    }

    /** Asks the collaboration service for the map's session until someone has joined it. */
    private void waitForSession(ObjectId serverId, ObjectId mapId)
    {
        final Vector clients = new Vector();
        MessageListener listener = new MessageListener() {
            public void receiveMessage(Message message)
            {
                synchronized (clients)
                {
                    if (message instanceof GetSessionClientsMessage)
                        clients.addAll(((GetSessionClientsMessage) message).getConnectedClients());
                    clients.notifyAll();
                }
            }
            public void disconnectClientFromService() {}
        };
        ClientCommunicationHandler handler = new ClientCommunicationHandler(serverId, listener);
        ObjectId self = new ObjectId();
        try
        {
            synchronized (clients)
            {
                for (long end = System.currentTimeMillis() + SESSION_TIMEOUT; clients.isEmpty() && System.currentTimeMillis() < end;)
                {
                    handler.sendMessage(new GetSessionClientsMessage(mapId, self));
                    clients.wait(500);
                }
            }
        }
        catch (InterruptedException e) {}
        handler.stopThread();
    }
}

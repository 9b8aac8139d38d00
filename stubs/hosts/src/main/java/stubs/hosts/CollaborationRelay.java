package stubs.hosts;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import nlk.SynchCollabMod.messages.ClientLeftSessionMessage;
import nlk.SynchCollabMod.messages.CollaborationRequestMessage;
import nlk.SynchCollabMod.messages.ConnectClientToSessionMessage;
import nlk.SynchCollabMod.messages.GetMapFromClientMessage;
import nlk.SynchCollabMod.messages.GetSessionClientsMessage;
import nlk.SynchCollabMod.messages.Message;
import nlk.SynchCollabMod.messages.SessionMasterChangedMessage;
import nlk.SynchCollabMod.messages.TransferLockToServiceMessage;
import nlk.base.ObjectId;
import nlk.event.SynchCollab.CollaborationReqToClientEvt;
import nlk.resio.ServiceRequest;
import edu.cyverix.io.RequestSender;

/**
 * Stand-in for the synchronous collaboration service of a server, which is not part of this
 * program: a relay on 127.0.0.1 (port: first argument, else the system property
 * "nlk.collaboration.port", else 4242) for the frames of nlk.SynchCollabMod.ClientCommunicationHandler.
 * A client joins the session of a map with ConnectClientToSessionMessage; the first one is the
 * session's master, and each later one gets the map from the master (GetMapFromClientMessage,
 * answered by a SendMapToClientMessage for the joining client alone). Every other message goes to
 * the session's other clients; GetSessionClientsMessage is answered with the names of the other
 * clients in the map's session (none before it starts: the resource server's CollaborationService asks so).
 * When a session gets its second client the relay asks the master for the map's lock
 * (TransferLockToServiceMessage): his program transfers it on the resource server (127.0.0.1, port
 * of the system property "nlk.resource.port", else 4447) to the relay's service id, which polls
 * there like a client so that the lock does not time out, and releases it when the session's
 * last client leaves. A request to join that the resource server sends to that id
 * (CollaborationReqToClientEvt) goes to the session's master as a CollaborationRequestMessage. When a client closes the map (MapClosedMessage) the others are told and
 * the master role passes to the client that joined first after it.
 */
public class CollaborationRelay {

    static class Client {
        DataOutputStream out;
        ObjectId id;
        String name;
    }

    static class Session {
        ObjectId mapId;
        Map clients = new LinkedHashMap(); // client id string -> Client, the master first
        Object lockToken;
    }

    private final Map _sessions = new HashMap(); // map id string -> Session
    private final ServerSocket _server;
    private final ObjectId _serviceId = new ObjectId();

    public CollaborationRelay(int port) throws IOException {
        _server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() {
        return _server.getLocalPort();
    }

    public void serve() {
        new Thread() { // polls for the service id like a client until the relay is closed
            public void run() {
                while (!_server.isClosed())
                    try {
                        sleep(5000);
                        for (Iterator i = ((Vector) toResourceServer("PollForMessages", null)).iterator(); i.hasNext();) {
                            Object message = i.next();
                            if (message instanceof CollaborationReqToClientEvt) askMaster((CollaborationReqToClientEvt) message);
                        }
                    } catch (Exception e) { // the resource server is not up (yet)
                    }
            }
        }.start();
        while (true) {
            try {
                final Socket socket = _server.accept();
                new Thread() {
                    public void run() {
                        handle(socket);
                    }
                }.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    public void close() throws IOException {
        _server.close();
    }

    void handle(Socket socket) {
        Client client = new Client();
        Session session = null;
        try {
            client.out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                String type = in.readUTF();
                String mapId = in.readUTF();
                String clientId = in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                synchronized (_sessions) {
                    if (type.endsWith(".ConnectClientToSessionMessage")) {
                        ConnectClientToSessionMessage m = (ConnectClientToSessionMessage) read(data);
                        client.id = m.getClientId();
                        client.name = m.getClientUserName();
                        session = (Session) _sessions.get(mapId);
                        if (session == null) {
                            session = new Session();
                            session.mapId = m.getResourceId();
                            _sessions.put(mapId, session);
                        } else {
                            send(master(session), new GetMapFromClientMessage(client.id, session.mapId));
                            if (session.clients.size() == 1 && session.lockToken == null)
                                send(master(session), new TransferLockToServiceMessage(master(session).id, _serviceId));
                        }
                        session.clients.put(clientId, client);
                    } else if (type.endsWith(".GetSessionClientsMessage")) {
                        Session of = session != null ? session : (Session) _sessions.get(mapId);
                        GetSessionClientsMessage reply = (GetSessionClientsMessage) read(data);
                        Vector names = new Vector();
                        if (of != null)
                            for (Iterator i = of.clients.values().iterator(); i.hasNext();) {
                                Client other = (Client) i.next();
                                if (other != client) names.addElement(other.name);
                            }
                        reply.setConnectedClients(names);
                        send(client, reply);
                    } else if (session == null) {
                        continue;
                    } else if (type.endsWith(".SendMapToClientMessage")) {
                        Client to = (Client) session.clients.get(clientId);
                        if (to != null) send(to, type, mapId, clientId, data);
                    } else if (type.endsWith(".TransferLockToServiceMessage")) {
                        session.lockToken = ((TransferLockToServiceMessage) read(data)).getLockToken();
                    } else if (type.endsWith(".MapClosedMessage")) {
                        leave(session, client);
                        session = null;
                    } else {
                        for (Iterator i = session.clients.values().iterator(); i.hasNext();) {
                            Client other = (Client) i.next();
                            if (other != client) send(other, type, mapId, clientId, data);
                        }
                    }
                }
            }
        } catch (Exception e) {
            synchronized (_sessions) {
                if (session != null) leave(session, client);
            }
        }
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    private void leave(Session session, Client client) {
        boolean wasMaster = master(session) == client;
        session.clients.values().remove(client);
        if (session.clients.isEmpty()) {
            _sessions.remove(session.mapId.toString());
            try {
                if (session.lockToken != null) toResourceServer("ReleaseResourceLock", session.lockToken);
            } catch (Exception e) {
                System.out.println("CollaborationRelay: cannot release the lock of " + session.mapId + ": " + e);
            }
            return;
        }
        Client newMaster = master(session);
        for (Iterator i = session.clients.values().iterator(); i.hasNext();) {
            Client other = (Client) i.next();
            send(other, new ClientLeftSessionMessage(session.mapId, client.id, client.name));
            if (wasMaster) send(other, new SessionMasterChangedMessage(newMaster.id, session.mapId));
        }
    }

    /** A request to join a session, sent to the relay as the lock's owner, goes to the session's master. */
    private void askMaster(CollaborationReqToClientEvt r) {
        synchronized (_sessions) {
            Session session = (Session) _sessions.get(r.getCMapId().toString());
            if (session != null)
                send(master(session), new CollaborationRequestMessage(r.getCMapId(), master(session).id, r.getRequestingClientUserName(),
                        r.getServerId(), r.getRequestingClientId(), r.getServerIPAddress(), r.getCMapName()));
        }
    }

    /** That function of the resource server's "Resource" service, asked as the relay's service id. */
    private Object toResourceServer(String function, Object lockToken) throws Exception {
        Hashtable h = new Hashtable();
        h.put("function.name", function);
        if (lockToken != null) h.put("lock.token", lockToken);
        ServiceRequest request = new ServiceRequest();
        request.setClientId(_serviceId);
        request.setServiceParam(h);
        return RequestSender.sendServiceRequest("127.0.0.1", Integer.getInteger("nlk.resource.port", 4447).intValue(), "Resource", request);
    }

    private static Client master(Session session) {
        return (Client) session.clients.values().iterator().next();
    }

    private static Message read(byte[] data) throws Exception {
        return (Message) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
    }

    private static void send(Client to, Message message) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bytes);
            oos.writeObject(message);
            oos.close();
            send(to, message.getClass().getName(), String.valueOf(message.getResourceId()),
                 String.valueOf(message.getClientId()), bytes.toByteArray());
        } catch (IOException e) {
            System.out.println("CollaborationRelay: " + e);
        }
    }

    private static void send(Client to, String type, String mapId, String clientId, byte[] data) {
        try {
            synchronized (to.out) {
                to.out.writeUTF(type);
                to.out.writeUTF(mapId);
                to.out.writeUTF(clientId);
                to.out.writeInt(data.length);
                to.out.write(data);
                to.out.flush();
            }
        } catch (IOException e) {
            System.out.println("CollaborationRelay: cannot reach " + to.name + ": " + e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                                   : Integer.getInteger("nlk.collaboration.port", 4242).intValue();
        CollaborationRelay relay = new CollaborationRelay(port);
        System.out.println("CollaborationRelay listening on 127.0.0.1:" + relay.getPort());
        relay.serve();
    }
}

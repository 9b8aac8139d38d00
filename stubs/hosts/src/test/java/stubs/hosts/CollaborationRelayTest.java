package stubs.hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import nlk.SynchCollabMod.ClientCommunicationHandler;
import nlk.SynchCollabMod.MessageListener;
import nlk.SynchCollabMod.messages.ActionMessage;
import nlk.SynchCollabMod.messages.ClientLeftSessionMessage;
import nlk.SynchCollabMod.messages.ConnectClientToSessionMessage;
import nlk.SynchCollabMod.messages.GetMapFromClientMessage;
import nlk.SynchCollabMod.messages.GetSessionClientsMessage;
import nlk.SynchCollabMod.messages.MapClosedMessage;
import nlk.SynchCollabMod.messages.Message;
import nlk.SynchCollabMod.messages.Packet;
import nlk.SynchCollabMod.messages.SessionMasterChangedMessage;
import nlk.base.Concept;
import nlk.base.ObjectId;
import nlk.util.storableEvents.EntityAddedAction;

import org.junit.Test;

/** Two clients through the collaboration relay: join, a concept added, leave. */
public class CollaborationRelayTest {

    static class Inbox implements MessageListener {
        final LinkedBlockingQueue messages = new LinkedBlockingQueue();

        public void receiveMessage(Message message) {
            messages.add(message);
        }

        public void disconnectClientFromService() {
        }

        Message next() throws InterruptedException {
            return (Message) messages.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void twoClientsShareASession() throws Exception {
        final CollaborationRelay relay = new CollaborationRelay(0);
        new Thread() { public void run() { relay.serve(); } }.start();
        System.setProperty("nlk.collaboration.port", Integer.toString(relay.getPort()));
        try {
            ObjectId server = new ObjectId(), map = new ObjectId(), alice = new ObjectId(), bob = new ObjectId();
            Inbox aliceIn = new Inbox(), bobIn = new Inbox();
            ClientCommunicationHandler a = new ClientCommunicationHandler(server, aliceIn);
            ClientCommunicationHandler b = new ClientCommunicationHandler(server, bobIn);

            a.sendMessage(new ConnectClientToSessionMessage(alice, map, "alice"));
            Thread.sleep(300);
            b.sendMessage(new ConnectClientToSessionMessage(bob, map, "bob"));
            Message askMap = aliceIn.next();
            assertTrue(askMap instanceof GetMapFromClientMessage);
            assertEquals(bob, askMap.getClientId());

            b.sendMessage(new GetSessionClientsMessage(map, bob));
            Vector names = ((GetSessionClientsMessage) bobIn.next()).getConnectedClients();
            assertEquals("[alice, bob]", names.toString());

            Vector added = new Vector();
            added.addElement(new Concept("relay"));
            a.sendMessage(new ActionMessage(alice, map, new Packet("CMapEntityAddedEvt",
                    new EntityAddedAction("1", "alice", added, false), false, 0)));
            Packet received = ((ActionMessage) bobIn.next()).getPacket();
            assertEquals("relay", ((Concept) received.getAction().getVectorOfEntities().elementAt(0)).getLabel());

            a.sendMessage(new MapClosedMessage(alice, map));
            assertEquals("alice", ((ClientLeftSessionMessage) bobIn.next()).getLeavingUserName());
            assertEquals(bob, ((SessionMasterChangedMessage) bobIn.next()).getClientId());
            a.stopThread();
            b.stopThread();
        } finally {
            relay.close();
        }
    }
}

/*
 * The constructor finds the host, opens the socket and starts this thread itself, so a caller only
 * needs to send. run reads frames and passes each deserialized message to the listener until the
 * stream fails or stopThread closes the socket. If the connection cannot be made, no thread
 * starts, and sendMessage does nothing because _out stays null.
 */
package nlk.SynchCollabMod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import nlk.SynchCollabMod.messages.Message;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.ServerList;

/**
 * Keeps the connection of one client to the collaboration service of a server and hands each
 * message received to the listener. The service listens on the server's address at the port of
 * the system property "nlk.collaboration.port". Each message travels as a frame: its class name,
 * its resource id, its client id (or ""), then the length and the bytes of the serialized message.
 */
public class ClientCommunicationHandler extends Thread {

    public static final int DEFAULT_PORT = 4242;

    private final MessageListener _listener;
    private Socket _socket;
    private DataOutputStream _out;
    private volatile boolean _running = true;

    public ClientCommunicationHandler( ObjectId serverId, MessageListener listener )
    {
        super( "ClientCommunicationHandler" );
        _listener = listener;
        // The loopback address is used when the server id is unknown or has no IP address.
        String host = "127.0.0.1";
        ServerInfo info = ServerList.getServerList().getServerInfo( serverId );
        if ( info != null && info.getIPAddress() != null )
            host = info.getIPAddress();
        try
        {
            // Integer.getInteger returns DEFAULT_PORT when the property is absent or is not a
            // number.
            _socket = new Socket( host, Integer.getInteger( "nlk.collaboration.port", DEFAULT_PORT ).intValue() );
            _out = new DataOutputStream( _socket.getOutputStream() );
            // Daemon status must be set before start, and it lets the JVM exit while this thread
            // still blocks on a read.
            setDaemon( true );
            start();
        }
        catch ( IOException e )
        {
            System.out.println( "ClientCommunicationHandler: cannot connect to the collaboration service: " + e );
            _running = false;
        }
    }

    /**
     * Synchronized so that frames sent from concurrent callers never interleave on the stream.
     */
    public synchronized void sendMessage( Message message )
    {
        if ( _out == null )
            return;
        try
        {
            // The message is serialized into a buffer first, so its length can be written before
            // its bytes. If serialization fails, nothing of the frame has reached the socket yet.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream( bytes );
            oos.writeObject( message );
            oos.close();
            _out.writeUTF( message.getClass().getName() );
            _out.writeUTF( String.valueOf( message.getResourceId() ) );
            _out.writeUTF( message.getClientId() == null ? "" : message.getClientId().toString() );
            _out.writeInt( bytes.size() );
            bytes.writeTo( _out );
            _out.flush();
        }
        catch ( IOException e )
        {
            System.out.println( "ClientCommunicationHandler: cannot send " + message.getClass().getName() + ": " + e );
        }
    }

    public void run()
    {
        try
        {
            DataInputStream in = new DataInputStream( _socket.getInputStream() );
            while ( _running )
            {
                // The three header strings are read only to move past them; just the payload is
                // used.
                in.readUTF();
                in.readUTF();
                in.readUTF();
                // readFully blocks until the whole length-prefixed payload has arrived, or throws
                // at the end of the stream.
                byte[] data = new byte[in.readInt()];
                in.readFully( data );
                ObjectInputStream ois = new ObjectInputStream( new ByteArrayInputStream( data ) );
                _listener.receiveMessage( (Message) ois.readObject() );
            }
        }
        catch ( Exception e )
        {
            // Only a failure while _running is still set counts as a disconnect. A close made by
            // stopThread has already cleared the flag, so it is not reported.
            if ( _running )
            {
                _running = false;
                _listener.disconnectClientFromService();
            }
        }
    }

    public void stopThread()
    {
        _running = false;
        try
        {
            _socket.close();
        }
        catch ( Exception e )
        {}
    }
}

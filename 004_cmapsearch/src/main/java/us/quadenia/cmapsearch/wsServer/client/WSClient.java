/*
 * Sends one ServiceRequest to a remote search service over a socket and turns the answer into a
 * ServerReply. processRequest opens the connection through RequestSender and runs a text handshake
 * that may switch to a compatibility mode. It then exchanges the request and the reply as
 * serialized XML strings. A wrong handshake line or any exception yields null, and once a
 * connection was opened it is closed in every case.
 */
package us.quadenia.cmapsearch.wsServer.client;

import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;

import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;

import us.quadenia.cmapsearch.wsServer.common.ServerReply;
import us.quadenia.cmapsearch.wsServer.common.ServiceRequest;

public class WSClient 
{
    public static final String SERVICE_NAME = "wsServer";
    public static final int TIMEOUT = 2 * 60 * 1000; // 2 minutes in millis

    
    public WSClient( String hostname, int portNumber )
    {
        // InetSocketAddress resolves the host name here; processRequest later reads the numeric
        // address from it.
        _serverAddress = new InetSocketAddress( hostname, portNumber );
    }
    
    
    public WSClient( InetSocketAddress serverAddress )
    {
        if ( serverAddress == null )
            throw new NullPointerException( "serverAddress" );
        
        _serverAddress = serverAddress;
    }
    
    
    public ServerReply processRequest( ServiceRequest servReq )
    {
        System.out.println( "WSClient :: processRequest()" );
        
        ServerReply servReply = null;
        
        // The server is reached by its numeric address, not by the name given to the constructor.
        String serverHost = _serverAddress.getAddress().getHostAddress();
        int serverPort = _serverAddress.getPort();
        
        System.out.println( "WSClient :: connecting to [" + serverHost + ":" + serverPort + "]" );
        CommHelper commHelper = null;
        try 
        {
            // SERVICE_NAME and the two-minute TIMEOUT are handed to talkToService, which returns
            // the helper used for every later send and receive.
            commHelper = 
                RequestSender.talkToService( serverHost, serverPort, SERVICE_NAME, TIMEOUT );

            String response = commHelper.receiveLine();
            System.out.println( "WSClient :: line received from server >>> " + response );
            
            boolean compatMode = false;
            // A server that answers RETRY-WSSv2 is asked again with xTalkToService:WSS. Its second
            // line must then pass the same version check as a direct answer, and compatMode
            // records that the retry happened.
            if ( response.equals( "RETRY-WSSv2" ) )
            {
                System.out.println( "WSClient :: got \"RETRY-WSSv2\" string from server. " +
                        "sending xTalkToService:WSS" );
                commHelper.sendLine( "xTalkToService:WSS" );
                response = commHelper.receiveLine();
                compatMode = true;
                System.out.println( "WSClient :: line received AFTER RETRY >>> " + response );
            }
            
            // Any line other than wsServer:2.0, whether first or after the retry, ends the call
            // with null; the finally block still closes the connection.
            if ( response.equals( "wsServer:2.0" ) == false )
            {
                System.out.println( "WSClient :: didn't receive the \"wsServer:2.0\" string." + 
                        " Returning null." );
                return null;
            }
            
            ObjectOutputStream oosAux = null;
            // Only in compatibility mode is a second ObjectOutputStream built straight on the
            // socket's output stream, and building it writes a serialization stream header to the
            // socket before the request goes out. A failure here is printed and the exchange goes
            // on without it.
            if ( compatMode )
            {
                try 
                {
                    oosAux = new ObjectOutputStream( commHelper.getSocket().getOutputStream() );
                }
                catch ( Exception ex )
                {
                    ex.printStackTrace();
                }
            }
            
            // The request travels as a serialized String of XML. The reply must also come back as
            // a String, or reading it throws and null is returned.
            String xmlRequest = servReq.toXml();
            commHelper.sendObject( xmlRequest );
            String xmlReply = ( String )commHelper.receiveObject( "java.lang.String"::equals );
            servReply = new ServerReply( xmlReply );
            
            // The extra stream is closed only after the reply has been read, so it stays open for
            // the whole exchange.
            if ( oosAux != null )
                oosAux.close();
        } 
        catch ( Exception ex ) 
        {
            // Any exception during the exchange leaves servReply null, so the caller sees the same
            // result as for a bad handshake.
            ex.printStackTrace();
        }
        finally
        {
            if ( commHelper != null )
            {
                try
                {
                    commHelper.closeConnection();
                }
                catch ( Exception ex )
                {
                    ex.printStackTrace();
                }
            }
        }
        
        return servReply;
    }
    
    /**
     * Set by either constructor; only the InetSocketAddress constructor rejects null, with a
     * NullPointerException.
     */
    public InetSocketAddress _serverAddress = null;
}

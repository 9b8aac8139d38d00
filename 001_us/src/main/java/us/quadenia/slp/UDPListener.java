/*
 * Receives SLP messages over UDP on its own background thread and passes each one to a thread
 * pool, using the handler the message listener supplies. Receiving continues until stopUDPListener
 * sets the stop flag and closes the socket.
 */
package us.quadenia.slp;

import java.io.InterruptedIOException;
import java.net.DatagramSocket;
import java.net.SocketException;

import us.quadenia.slp.misc.ThreadPool;

public class UDPListener{

    private ThreadPool _threadPool;
    private SLPMessageListener _msgListener;
    private DatagramSocket _listenSocket;
    private volatile boolean _stopped;


    public UDPListener(SLPMessageListener msgListener) throws ServiceLocationException{
        _threadPool = new ThreadPool(10, 20);
        _msgListener = msgListener;
        //start a new thread to startListening for incoming UDP Messages.
        
        _stopped = false;
        Runnable runnable = new Runnable(){
            public void run(){
                listenForUDPMessages();
            }
        };
        (new Thread(runnable)).start();
    }

    private void listenForUDPMessages(){
        boolean newSocket = false;
        beg:
        while(!_stopped){
            SLPMessage msg = FixedSLPMessage.getEmptyMessage();
            try{
                // After a SocketException, newSocket is true, so the listener is asked for a fresh
                // socket. Once one is obtained, the flag is cleared.
                _listenSocket = _msgListener.getDatagramSocket(newSocket);
                newSocket = false;
                msg.receiveSLPMessage(_listenSocket);
                _threadPool.execute(_msgListener.getSLPMessageHandler(msg));
            }catch(SocketException e){
                newSocket = true;
                continue beg;
            }catch(ServiceLocationException e){
                SLPLogger.log(e);
                continue beg;
            }catch(InterruptedIOException e){
                //Just do a normal loop around again.
            }
        }
    }

    public void stopUDPListener(){
        // The flag is volatile so the listening thread sees it. Closing the socket makes a blocked
        // receive throw SocketException, and the loop then exits on the flag.
        _stopped = true;
        try{
            _listenSocket.close();
        }catch(Exception e){}
    }
}

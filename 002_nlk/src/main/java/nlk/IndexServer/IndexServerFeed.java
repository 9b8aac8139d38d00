package nlk.IndexServer;

import java.io.IOException;
import java.util.Date;

import nlk.indexer.CMIndex;
import nlk.indexer.IndexChangeService;

import org.apache.lucene.index.IndexReader;

/**
 * This thread waits until the local Lucene Index is safe to send,
 * and then sends it through the index server client.
 **/
public class IndexServerFeed extends Thread
{

    /**
     * Callers set this to request a send on the next pass of run().
     */
    public void setIndexChanged(boolean ic){
    synchronized (this){
        System.out.println("ISF:: setting indexChanged to "+ic);
        _indexChanged = ic;
    }
    }



    // index server service name
    private String _name = null;

    public void setISFName(String n){
        _name = n;
    }

    public String getISFName(){
        return _name;
    }



    // the dir this feed is watching
    private String _dir = null;

    public void setDir(String d){
        _dir = d;
    }

    public String getDir(){
        return _dir;
    }



    // is service id
    private String _sid = null;

    public void setId(String i_s_id)
    {
        _sid = i_s_id;
    }

    public String getId_2()
    {
        return _sid;
    }


    private ISRHClient _isc;

    public void setISClient(ISRHClient is){
    _isc = is;
    }

    public ISRHClient getISClient(){
    return _isc;
    }

    private int _defaultSleepTime   =  600000;    // WAIT 10 MINUTES BEFORE TRYING TO SEND MORE INDEXES (unless, indexChanged == true)
    private int _sleepTime          =  60000;     // WAIT 1 MINUTE BEFORE TRYING TO SEND MORE INDEXES (unless, indexChanged == true)

    private int _waitIterations     =  0;         // how many times safe to send has failed in a row

    private int _maxWait = 10;                    // maximum number of times we can try to wait for indexing to
                                                  // to stop before we give up

    private Date _timeLastModified;               // the time the index was last modified


    private IndexChangeService _ics = null;

    /**
     * Constructor
     * @param  name       the index service name
     * @param  dir        the Lucene Index directory accessed
     * @param  sleepTime  the default sleep time in minutes
     * @param  ics        is the index change service
     **/
    public IndexServerFeed(String name, String dir, String sid, ISRHClient is, int sleepTime){
        this(name, dir, sid, is, sleepTime, null);
    }

    public IndexServerFeed(String name, String dir, String sid, ISRHClient is, int sleepTime, IndexChangeService ics)
    {
        _name = name;
        _dir = dir;
        _sid = sid;
        _isc = is;
        _waitIterations = 0;
        _ics = ics;
        // sleepTime arrives in minutes and is stored in milliseconds, e.g. 10 minutes becomes
        // 600000 ms.
        _defaultSleepTime = (sleepTime * 60 * 1000);
        _sleepTime = _defaultSleepTime;
        System.out.println("ISF::INIT sleep time is "+_defaultSleepTime+" minutes.");
        if (is != null){
        System.out.println(" Created a new IndexServerFeed with name: " + _name + " dir: " + _dir + " sid: " + _sid + " is_id: " + is._indexServerId.toString());
        } else System.out.println(" Created a new IndexServerFeed with name: " + _name + " dir: " + _dir + " sid: " + _sid + " is_id: NULL");
        // Starting with indexChanged true makes the first pass of run() attempt a send.
        _indexChanged = true;

    }

    private boolean safeToSend()
    {
        boolean stt = false;
        try{
            // Only a locked directory with a non-empty pool counts as busy; a locked directory
            // with an empty pool is treated as sendable. An IOException counts as not safe.
            if (IndexReader.isLocked(_dir) && !CMIndex.poolEmpty()){
                System.out.println("Index directory is locked, so we still may be indexing.  Interation:" + _waitIterations);
                stt = false;
            }else stt = true;
        }catch(IOException e){
            System.out.println("IO error accessing the index directory " + _dir + " " + e);
            e.printStackTrace();
            stt = false;
        }
        System.out.println("Safe to send is " + stt);
        return stt;
    }


   private volatile boolean _indexChanged = true;
   private boolean _sentFullIndex = false;

   public void sendIndex(boolean addOK, boolean onlyChanges){
       boolean addIndexOK  =  addOK;
       int sendMode = 0;
       // The client is re-initialised before every send.
       _isc.init();
       if (sendMode == 0){
           _isc.sendIndex(_name, _dir, addIndexOK, _sid);
       }
       else _isc.sendIndex(_name, _dir, true, _sid, CMIndex.getChanges());
   }

    /**
     * Send the Lucene Index if necessary, then sleep and re-check
     **/
    public void run()
    {

    // The loop sleeps before checking, so nothing is sent until the first interval has passed.
    while(true){
        // SLEEP FIRST FOR SPECIFIED TIME INTERVAL

        try{
            sleep(_sleepTime);
        } catch(InterruptedException ie) { }


        System.out.println("IndexServerFeed::run"+": Checking Send");
        // now go ahead and see if we need to send the index
        if ((_isc != null) && (_isc.connected())){
            if (_indexChanged){
                if (safeToSend()){
                    // The send runs while holding CMIndex.iwLock, so any code synchronized on that
                    // lock waits until the send finishes.
                    synchronized (CMIndex.iwLock){
                        System.out.println("ISF::indexChanged is true");
                        synchronized (this){
                            _indexChanged = false;
                        }
                        if (!_sentFullIndex){
                           sendIndex(true, false);
                           _sentFullIndex = true;
                        } else sendIndex(true, true);
                        CMIndex.recentStatus();
                        // RESET THE VARIABLES 
                        // The normal interval is restored only here, after a send; the backoff and
                        // reconnect paths leave their shorter sleep in place.
                        _sleepTime = _defaultSleepTime;
                        _waitIterations = 0;
                    }
                } else{
                    System.out.println("IndexServerFeed::run"+": Not safe to send, wait a little longer");
                    if (_waitIterations < _maxWait){
                    // Backoff grows one minute per failed check: iterations 0,1,2,…,9 give sleeps
                    // of 0,1,2,…,9 minutes, so the first retry is immediate. Once _maxWait is
                    // reached the sleep stays at the last value and the check keeps repeating.
                    _sleepTime =  (_waitIterations * 60 * 1000);   // WAIT FOR A GRADUAL INCREASE (1 minute per iteration)
                    _waitIterations ++;
                    }
                    else{   // WAITED TOO MANY TIMES, GIVE UP
                    System.out.println("Giving up trying to send index because it is not safe to send.");
                    }
                }
            } else{
                System.out.println("ISF::indexChanged is false");
                sendIndex(false, false);
            }
        } else{
            if (_isc != null) System.out.println("\nISF::ISC is not connected");
            else System.out.println("\nISF::ISC is null");
            // NEED TO RESET THE ISC
            _isc = CMIndex.getISForServer();
            _sleepTime = 60 * 1000;     // WAIT 1 MINUTE TO TRY AND RECONNECT
        }
    }

    }

}

package nlk.wsServer.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *   This is a utility class to aid in gathering various statistics of the WebServer
 *  and the Crawler. We will use this class to "wire" values to a set of MRTG files
 *  which will the graph these values. We use a set of Longs to keep track of these values.
 *<p>
 *  The values will then be written to a MRTG file once every 5 mins.
 *</p>
 */

public abstract class ServerStats
{

    /**
     * This is the number of pages requested by the client.
     */
    public static final String   KEY_REQ_PAGES           = "req_pages";
    /**
     * This is the number of concept searches requested by the client.
     */
    public static final String KEY_REQ_CONCS = "req_concs";

    /**
     * This is the number of google searches that the web-server has currently done.
     */
    public static final String KEY_GOOGLE_SEARCHES = "google_searches";

    /**
     * The maximum number of google searches a day, written as the max value
     * of the google searches MRTG file.
     */
    public static final String GOOGLE_MAX_SEARCHES = "1000";

    /**
     * This is the toal number of matches found by google searches.
     */
    public static final String KEY_GOOGLE_MATCHES  = "google_matches";

    /**
     * This is the total number of matches found by the Lucene index searcher.
     */
    public static final String KEY_LUCENE_MATCHES  = "lucene_matches";

    /**
     * This key keeps track of the level of retrieval
     * done by the WPManager module.
     */
    public static final String KEY_PAGES_RETREIVED = "wpmanager_retrieved_pages";

    /**
     * This key keeps track of how many pages were
     * indexed by the crawler.
     */
    public static final String KEY_PAGES_INDEXED = "crawler_pages_indexed";

    /**
     * The memory max and used values are paired into one MRTG file each, for the server and for
     * the crawler.
     */
    public static final String KEY_WSSERVER_MEM_MAX = "wsserver_max_mem";

    public static final String KEY_WSSERVER_MEM_USED = "wsserver_used_mem";

    public static final String KEY_CRAWLER_MEM_MAX = "crawler_max_mem";

    public static final String KEY_CRAWLER_MEM_USED = "crawler_used_mem";

    /**
     * This gives us the number of pages in the prime crawler queue that
     * is used to process pages for the indexer.
     */
    public static final String KEY_CRAWLER_PAGES_PRIM_Q = "crawler_pages_prim_queue";
    
    /**
     * This gives us the number of pages in the other queues combined.
     */
    public static final String KEY_CRAWLER_PAGES_OTHER_Q = "crawler_pages_other_queue";

    
    
    /**
     * This is the System property key to retrieve the directory that the server-stats objects use to save
     * the MRTG logs to. If the property does not exist, then we will use the
     * "mrtgStats" directory.
     */
    public static final String   SAVE_DIR_KEY            = "serverstats.savedir";

    /**
     * Write the values to files every WAIT_TIME milliseconds.
     */
    public static final int      WAIT_TIME               = 300000;    // every 5 minutes

    
    /**
     * Everything is static. The private constructor and abstract modifier keep the class from
     * being instantiated.
     */
    private ServerStats()
    {
    }

    /**
     * This function adds the value to the Long associated with key, creating
     * it if it does not exist yet.
     */
    public synchronized static void addToValue(String key, long value)
    {
        // Reading, adding and storing run under the class lock. Hashtable locks each call on its
        // own but not the read-add-put sequence, so without this concurrent adds could be lost.
        Long l = (Long) _fieldsHT.get(key);
        Long l_new;

        if (l == null)
        {
            // A missing key counts as zero, so the first add stores the value itself.
            l_new = new Long(value);
        }
        else
        {
            l_new = new Long(l.longValue() + value);
        }
        _fieldsHT.put(key, l_new);
    }

    public synchronized static void setValue(String key, long value)
    {
        Long l = new Long(value);
        _fieldsHT.put(key, l);
    }

    /**
     * Retrieve the Long corrisponding to the key and increase it by one. If the key does not
     * exist hashtable, then just create one.
     */
    public synchronized static void incValue(String key)
    {
        // This re-enters the class lock already held, which Java allows.
        addToValue(key, 1);
    }

    /**
     * Not synchronized. A key removed by reset between keys() and get() prints as -1 instead of
     * failing.
     */
    public static void report()
    {
        System.out.println("\n==================================================");
        for (Enumeration keys = _fieldsHT.keys(); keys.hasMoreElements();)
        {
            String key = (String) keys.nextElement();

            Long l = (Long) _fieldsHT.get(key);

            System.out.println(key + " : [" + ((l != null) ? l.longValue() : -1) + "].");
        }
        System.out.println("==================================================\n");
        saveValuesToFiles();

    }

    public static void init()
    {
    }

    /**
     * Reseting the server stats, does not mean that the values are set back
     * to zero.  Since they will be recreated as the objects are populated,
     * we just remove the values from the hastable.
     */
    public synchronized static void resetAll()
    {
        // Removed keys produce no MRTG write until one of a file's keys is set again, so the old
        // file content stays.
        _fieldsHT.clear();
    }

    public synchronized static void reset(String keyval)
    {
        _fieldsHT.remove(keyval);
    }

    public synchronized static void resetDaily()
    {
        System.out.println( "ServerStats:: reseting daily values." );
        // Only the Google search count is daily. All other values keep growing until reset.
        reset(KEY_GOOGLE_SEARCHES);
    }

    ////////////////////////////////////////////////////////////////////
    //
    // Private methods, thread starters and initializers.
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * Save the key_values to files under the default MRTG directory.
     */
    private synchronized static void saveValuesToFiles()
    {
        // write the requested pages
        saveValuesToMRTGFILE(KEY_REQ_PAGES, KEY_REQ_CONCS, "mrtg_requests");

        // write the number of pages the crawler has retrieved and then indexed.
        saveValuesToMRTGFILE(KEY_PAGES_RETREIVED, KEY_PAGES_INDEXED, "mrtg_pages_use");

        // save the wsserver memory
        saveValuesToMRTGFILE(KEY_WSSERVER_MEM_MAX, KEY_WSSERVER_MEM_USED, "mrtg_wsserver_mem");

        // save the crawler memory
        saveValuesToMRTGFILE(KEY_CRAWLER_MEM_MAX, KEY_CRAWLER_MEM_USED, "mrtg_crawler_mem");

        // save the matches
        saveValuesToMRTGFILE(KEY_GOOGLE_MATCHES, KEY_LUCENE_MATCHES, "mrtg_search_matches");

        // crawler queue counts
        saveValuesToMRTGFILE(KEY_CRAWLER_PAGES_PRIM_Q, KEY_CRAWLER_PAGES_OTHER_Q, "mrtg_crawler_queues");

        // The Google file is written only once a search has been counted. Its max is the fixed
        // 1000 from GOOGLE_MAX_SEARCHES.
        Long g_searches = (Long) _fieldsHT.get(ServerStats.KEY_GOOGLE_SEARCHES);
        if (g_searches != null)
        {
            saveValuesToMRTGFILE(Long.parseLong(GOOGLE_MAX_SEARCHES), g_searches.longValue(), "mrtg_google_searches");
        }
    }

    /**
     * Write the values pointed to by the String keys to the named file inside
     * the save directory. Nothing is written if neither key has a value.
     * MRTG files contain a set of 4 values (we will be using 2 of these):
     * the two values followed by two zeros.
     */
    private static void saveValuesToMRTGFILE(String maxValueKey, String currentValueKey, String filename)
    {
        try
        {
            long maxValue = 0;
            long currentValue = 0;

            Long maxV = (Long) _fieldsHT.get(maxValueKey);
            Long currentV = (Long) _fieldsHT.get(currentValueKey);

            // With neither key set the file is left untouched. With one key set, the missing one
            // is written as 0.
            if ((maxV == null) && (currentV == null))
            {
                return;
            }
            else
            {
                if (maxV != null)
                {
                    maxValue = maxV.longValue();
                }
                if (currentV != null)
                {
                    currentValue = currentV.longValue();
                }
            }

            String fname = _saveDir + File.separator + filename;
            // FileWriter replaces the file, so it always holds only the latest snapshot of four
            // lines.
            FileWriter fout_ = new FileWriter(fname);
            PrintWriter pout_ = new PrintWriter(fout_);

            pout_.println(maxValue);
            pout_.println(currentValue);
            pout_.println(0);
            pout_.println(0);
            pout_.close();
            fout_.close();
        }
        catch (Exception e_)
        {
            e_.printStackTrace();
        }
    }

    /**
     * Same four-line layout, but for values given directly instead of looked up by key.
     */
    private static void saveValuesToMRTGFILE(long maxV, long currentV, String filename)
    {
        try
        {
            // get the file-descriptor.
            String fname = _saveDir + File.separator + filename;
            FileWriter fout_ = new FileWriter(fname);
            PrintWriter pout_ = new PrintWriter(fout_);

            pout_.println(maxV);
            pout_.println(currentV);
            pout_.println(0);
            pout_.println(0);
            pout_.close();
            fout_.close();
        }
        catch (Exception e_)
        {
            e_.printStackTrace();
        }
    }

    /**
     * This function will find the directory to write the MRTG log objects to.
     * This is done by checking for a specific System property.
     */
    private static void findSaveDirectory()
    {
        String serverDirDescriptor = System.getProperty(SAVE_DIR_KEY);
        if (serverDirDescriptor != null)
        {
            File f = new File(serverDirDescriptor);
            // mkdirs also creates missing parent directories. Its result is not checked. If the
            // directory cannot be made, later writes throw and are printed.
            f.mkdirs();

            _saveDir = serverDirDescriptor;
        }
        else
        {
            // the default directory
            File f = new File("mrtgStats");
            // The default directory is relative to the working directory. Only the last level is
            // created, and its absolute path is stored.
            f.mkdir();
            _saveDir = f.getAbsolutePath();
        }
    }

    /**
     * Runs for the life of the process and resets daily counters every 24 hours, counted from
     * class loading, not from midnight.
     */
    private static class ResetDailyThread extends Thread
    {
        /**
         * Create a resetDaily thead that simply sleeps for a whole day 
         * and then calls resetDaily() to reset all daily values.
         */
        ResetDailyThread()
        {
            System.out.println( "ServerStats: ResetDailyThread created." );
        }
        
        public void run()
        {
            for (;;)
            {
                try
                {
                    // sleep for a day.
                    Thread.sleep(86400000);
                    // 86400000 ms is 24 hours. Exceptions are swallowed so the loop keeps going.
                    resetDaily();
                }
                catch (Exception e_)
                {
                }
            }
        }
    }

    // declared before the static block so they are set before the threads start
    private static Hashtable _fieldsHT = new Hashtable();

    /**
     * Declared before the static block, so the value set by findSaveDirectory is not overwritten
     * by this initializer afterwards.
     */
    private static String _saveDir = null;

    /**
     * Runs on the first use of any ServerStats member. It creates the save directory and starts
     * both threads, so init() needs no body.
     */
    static
    {
        findSaveDirectory();

        // set the save thread
        new Thread()
        {
            // Reports once right away and then every WAIT_TIME ms, where 300000 ms is 5 minutes.
            public void run()
            {
                for (;;)
                {
                    // Any exception is ignored so that periodic reporting never stops.
                    try
                    {
                        // try to write the values to the MRTG log file
                        report();

                        // wait to report the values again.
                        Thread.sleep(WAIT_TIME);
                    }
                    catch (Exception e_)
                    {
                    }
                }
            }
        }.start();

        // the reset-daily thread.
        new ResetDailyThread().start();
    }
}

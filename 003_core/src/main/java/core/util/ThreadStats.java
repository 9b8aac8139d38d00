package core.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Utility class to print the contents of the threads in the threads log file associated to
 * this task.
 *
 */
public class ThreadStats extends Hashtable{

    /**
     * The Thread is alive.
     */
    public static final int ALIVE = 0x01;



    /**
     * The Thread is no longer alive.
     */
    public static final int DEAD = 0x02;



    /**
     * The current state of the Thread is running in the JVM.
     */
    public static final int RUNNING = 0x04;



    /**
     * The Thread has been interrupted.
     */
    public static final int INTERRUPTED = 0x08;


    /**
     * The Thread is listed in the log file but was not found among the current threads.
     */
    public static final int NON_ACTIVE = 22;

    //Characters used to represent a Threads' state in the file/strings
    private static final String AR_CHAR = "*";
    private static final String AI_CHAR = "x";
    private static final String D_CHAR = "#";
    private static final String NA_CHAR = "-";

    //formatting strings for the save file
    private static final String TAB = "\t";
    private static final String NEWLINE = "\n";
    private static final String BLANK = " ";

    private static final String ACTIVE_THREADS      = "ACTIVE THREADS    > ";
    private static final String INACTIVE_THREADS    = "INACTIVE THREADS  > ";
    private static final String TOTAL_THREADS       = "TOTAL THREADS     > ";
    private static final String LEGEND_TITLE        = "========== LEGEND ================================";
    private static final String SEPARATOR_ACTIVE    = "========== ACTIVE THREADS ========================";
    private static final String SEPARATOR_INACTIVE  = "========== INACTIVE THREADS ======================";

    private static final String LEGEND =
    " * : Alive ( RUNNING )"+NEWLINE+
    " x : Alive ( INTERRUPTED )"+NEWLINE+
    " # : Dead"+NEWLINE+
    " - : It's an inactive thread and maybe its reference has been collected by the gc."+NEWLINE;

    private String  _filename = "logs/threads.log";
    private int     _timeRunning = 0;

    public ThreadStats() {

        // Each run starts a new log; history from earlier runs is discarded.
        File file = new File(_filename);
        if(file.exists()) {
            file.delete();
        }
        //make the logs directory if needed.
        File dir = new File("logs");
        if(!dir.exists()) {
            dir.mkdir();
        }
    }

    public void put(Thread thread){
        String name = fixName(thread.getName()).trim();
        int state = -1;
        if(thread.isAlive()){
            if(thread.isInterrupted()){
                state = (ALIVE | INTERRUPTED);
            }else{
                state = (ALIVE | RUNNING);
            }
        }else{
            state = DEAD;
        }
        // Keys are thread names, so threads sharing a name collapse into one entry, and the last
        // one enumerated wins.
        put(name,new Integer(state));
    }


    /**
     * Writes the current Threads to the log file.
     */
    public void update() {
        //first record all the current threads.
        int numActive = 0;
        int numInactive = 0;

        ThreadGroup root = Thread.currentThread().getThreadGroup();
        // Walks up to the root group so that threads from every group are recorded, not just the
        // caller's.
        while(root.getParent()!=null){
            root = root.getParent();
        }

        Thread t[] = new Thread[root.activeCount()];
        // enumerate fills at most t.length slots, so threads started after activeCount() was taken
        // can be missed this round.
        int howMany = root.enumerate(t,true);
        for(int i=0;i<howMany;i++){
            if(t[i]!=null){
                put(t[i]);
            }
        }
        StringBuffer activeThreads = new StringBuffer();
        StringBuffer inactiveThreads = new StringBuffer();

        // Threads matched against log lines are removed from this copy; whatever is left
        // afterwards is new to the log.
        Hashtable copy =  (Hashtable) clone();
        copy.size();

        try{
            BufferedReader in = new BufferedReader(new FileReader(_filename));
            String line;
            while((line = in.readLine())!=null){
                if(line.length()==0 ||
                    line.startsWith(ACTIVE_THREADS) ||
                    line.startsWith(TOTAL_THREADS) ||
                    line.startsWith(INACTIVE_THREADS) ||
                    line.startsWith(SEPARATOR_ACTIVE) ||
                    line.startsWith(SEPARATOR_INACTIVE)
                ){
                    continue;
                }else if(line.equalsIgnoreCase(LEGEND_TITLE)){
                    // Everything from the legend down is regenerated on each write, so reading
                    // stops here.
                    break;  //we are finished with the important stuff.
                }
                StringTokenizer thread = new StringTokenizer(line,TAB);
                // The name column is space padded by fixName; trim restores the name for matching.
                // The second token is the per-update history.
                String name = thread.nextToken().trim();
                String str = thread.nextToken();
                Integer old = (Integer)(copy.remove(name));
                if(old!=null){ //still among the current threads
                    activeThreads.append(getDataLine(name,str,old.intValue())+NEWLINE);
                    numActive++;
                }else{ //no longer among the current threads
                    inactiveThreads.append(getDataLine(name,str,NON_ACTIVE)+NEWLINE);
                    numInactive++;
                }
            }
            in.close();



        }catch(FileNotFoundException fnfe){
            System.out.println("Starting new threads log file.");
        }catch(Exception e){

            e.printStackTrace();
            System.out.println("Error reading threads log file.");
        }

        try{
            // threads not yet in the log file
            Enumeration keys = copy.keys();
            while(keys.hasMoreElements()){
                String key = (String)(keys.nextElement());
                Integer state = (Integer)(copy.get(key));
                // Each update appends one character per thread. A new thread gets _timeRunning
                // blanks first, so its history lines up with older ones; for example, on the third
                // update it gets "  *".
                activeThreads.append(getDataLine(key,getBlankLine(_timeRunning),state.intValue())+NEWLINE);
                numActive++;
            }

            BufferedWriter out = new BufferedWriter(new FileWriter(_filename));

            out.write(TOTAL_THREADS); out.write(String.valueOf(numActive+numInactive)); out.newLine();
            out.write(ACTIVE_THREADS); out.write(String.valueOf(numActive)); out.newLine();
            out.write(INACTIVE_THREADS); out.write(String.valueOf(numInactive)); out.newLine();

            out.newLine();
            out.write(SEPARATOR_ACTIVE); out.newLine();
            out.newLine();
            out.write(activeThreads.toString()); out.newLine();
            out.write(SEPARATOR_INACTIVE); out.newLine();
            out.newLine();
            out.write(inactiveThreads.toString()); out.newLine();
            out.newLine();
            out.write(LEGEND_TITLE); out.newLine();
            out.newLine();
            out.write(LEGEND);
            out.close();
            // The counter advances, and the table is cleared, only after a successful write. The
            // next update therefore records only the threads alive at that time.
            _timeRunning++;
            clear();
        }catch(Exception e){
            e.printStackTrace();
            System.out.println("Error: Threads log not saved.");
        }

    }


    /**
     * Builds a log line: the padded thread name, a tab, and the history
     * followed by the character for the current state.
     *
     * @param name thread name
     * @param data state history read from the log file
     * @param state current state of the thread
     */
    private String getDataLine(String name, String data, int state){
        String result;

        switch (state) {
            // The combined values are 9 and 5, and DEAD is 2; NON_ACTIVE (22) differs from all of
            // them.
            case ALIVE | INTERRUPTED:
                result = data + AI_CHAR;
                break;
            case ALIVE | RUNNING:
                result = data + AR_CHAR;
                break;
            case DEAD:
                result = data + D_CHAR;
                break;
            case NON_ACTIVE:
                result = data + NA_CHAR;
                break;
            default:
                // "?" marks a state value that none of the cases match.
                result = data + "?";
        }

        return fixName(name) + TAB + result;
    }

    private String getBlankLine(int num){
        StringBuffer space = new StringBuffer(num);
        while(num>0){
            space.append(BLANK);
            num--;
        }
        return space.toString();

    }



    private String fixName(String name){
        // Longer names are cut to 47 characters, then padded to a fixed 48-character column. For
        // example, a 60-character name becomes 47 characters plus one space.
        if(name.length()>48){
            name = name.substring(0,47);
        }
        StringBuffer sb = new StringBuffer(name);
        while(sb.length()<48){
            sb.append(BLANK);
        }
        return sb.toString();
    }
}

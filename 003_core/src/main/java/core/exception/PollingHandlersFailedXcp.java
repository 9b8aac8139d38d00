/*
 * Bundles the exceptions raised by polling handlers into one throwable. The three printStackTrace
 * overloads share one layout: a count header, then a separator line and the trace for each stored
 * entry, then a closing separator. Last comes this exception's own trace. The overloads differ
 * only in the output target.
 */
package core.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * PURPOSE:   public class PollingHandlersFailedXcp.
 * <p>
 * DESCRIP:   Exception class to hold all the exceptions generated
 *            during the polling handler process.
 */

public class PollingHandlersFailedXcp extends GenericXcp {

public PollingHandlersFailedXcp(){ super(); }

/**
 * Stores the Vector reference as given, and the message stays null.
 */
public PollingHandlersFailedXcp(Vector xcps) { _xcps = xcps; }

/**
 * Override printStackTrace() method
 */

public void printStackTrace()
{
    if(_xcps!=null){
        System.out.println((Object)(getClass().getName()+": contains "+_xcps.size()+
                                    " exceptions"));
        // Unlike the event-handler report, this one prints no summary line per entry, and each
        // element is cast to Exception before its trace is printed.
        for(int i=0;i<_xcps.size();i++)
        {
            Exception e = (Exception)_xcps.elementAt(i);
            System.out.println((Object)(
                                 "=================================================="));
            e.printStackTrace();
        }
        System.out.println((Object)(
                                 "=================================================="));
    }else
        System.out.println((Object)(getClass().getName()+": contains 0 exceptions"));
    // The count and separators went to standard output, but this exception's own trace goes to
    // standard error.
    super.printStackTrace(System.err);
}

/**
 * Override printStackTrace() method
 */

public void printStackTrace(PrintStream s)
{
    // Example with two entries: header, separator, first trace, separator, second trace, closing
    // separator, then this exception's own trace, all on the given stream.
    if(_xcps!=null){
        s.println((Object)(getClass().getName()+": contains "+_xcps.size()+
                                    " exceptions"));
        for(int i=0;i<_xcps.size();i++)
        {
            Exception e = (Exception)_xcps.elementAt(i);
            s.println((Object)(
                                 "=================================================="));
            e.printStackTrace(s);
        }
        s.println((Object)(
                                 "=================================================="));
    }else
        s.println((Object)(getClass().getName()+": contains 0 exceptions"));
    super.printStackTrace(s);
}

/**
 * Override printStackTrace() method
 */

public void printStackTrace(PrintWriter writer)
{
    // PrintWriter form of the same layout, with every line written to the given writer.
    if(_xcps!=null){
        writer.println((Object)(getClass().getName()+": contains "+_xcps.size()+
                                    " exceptions"));
        for(int i=0;i<_xcps.size();i++)
        {
            Exception e = (Exception)_xcps.elementAt(i);
            writer.println((Object)(
                                 "=================================================="));
            e.printStackTrace(writer);
        }
        writer.println((Object)(
                                 "=================================================="));
    }else
        writer.println((Object)(getClass().getName()+": contains 0 exceptions"));
    super.printStackTrace(writer);
}

/**     Returns the Vector of xcps */

public Vector getXcps(){ return _xcps; }

/**
 * Null when the no-argument constructor was used, which makes the report print "contains 0
 * exceptions". getXcps returns this same Vector.
 */
Vector _xcps;

}

/*
 * Carries the failures collected while event handlers ran, so that one throw can report them all.
 * Each printStackTrace overload walks the stored list in index order. It prints a count header,
 * then each entry's text and trace, and ends with this exception's own trace. The overloads differ
 * only in where the output goes.
 */
package core.exception;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * public class EvtHandlersFailedXcp.
 * <p>
 * DESCRIP:    Exception class to hold all the exceptions generated
 *             during the event handling process
 * </p>
 */

public class EvtHandlersFailedXcp extends GenericXcp {

/**
 * Leaves the list null, so any of the print methods reports 0 exceptions.
 */
public EvtHandlersFailedXcp(){ super(); }

/**
 * Keeps the given Vector itself and passes no message up, so this exception's own trace line
 * carries only the class name.
 */
public EvtHandlersFailedXcp(Vector xcps) { _xcps = xcps; }

/**
 * Override printStackTrace() method
 */

public void printStackTrace()
{
    if(_xcps!=null){
        // For example, three stored failures give the class name followed by ": contains 3
        // exceptions".
        System.out.println((Object)(getClass().getName()+": contains "+_xcps.size()+
                                    " exceptions"));
        Object x;
        for(int i=0;i<_xcps.size();i++)
        {
                x = _xcps.elementAt(i);
                System.out.println((Object)(" evtHdlr xcp = "+x));
                // Errors print their trace with no separator before it. Every other entry gets a
                // separator line first and is cast to Exception before its trace is printed.
                if(x instanceof Error)
                        ((Error)x).printStackTrace();
                else{
                        System.out.println((Object)
                                ("=================================================="));
                        ((Exception)x).printStackTrace();
                }
        }
        // A closing separator ends the nested traces before this exception's own trace begins.
        System.out.println((Object)
                ("=================================================="));
    }else
        System.out.println((Object)(getClass().getName()+": contains 0 exceptions"));
    // The summary lines above go to standard output, but this exception's own trace is written to
    // standard error.
    super.printStackTrace(System.err);
}

/**
 * Override printStackTrace() method
 */

public void printStackTrace(PrintStream s)
{
    // Same layout as the no-argument form, but every line, nested traces included, goes to the
    // given stream.
    if(_xcps!=null){
        s.println((Object)(getClass().getName()+": contains "+_xcps.size()+
                                    " exceptions"));
        Object x;
        for(int i=0;i<_xcps.size();i++)
        {
                x = _xcps.elementAt(i);
                s.println((Object)(" evtHdlr xcp = "+x));
                if(x instanceof Error)
                        ((Error)x).printStackTrace(s);
                else{
                        s.println((Object)(
                            "=================================================="));
                        ((Exception)x).printStackTrace(s);
                }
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
    // PrintWriter form of the same layout, so the whole report can be captured, for example into a
    // StringWriter.
    if(_xcps!=null){
        writer.println((Object)(getClass().getName()+": contains "+_xcps.size()+
                                    " exceptions"));
        Object x;
        for(int i=0;i<_xcps.size();i++)
        {
                x = _xcps.elementAt(i);
                writer.println((Object)(" evtHdlr xcp = "+x));
                if(x instanceof Error)
                        ((Error)x).printStackTrace(writer);
                else{
                        writer.println(
                            (Object)
                            ("=================================================="));
                        ((Exception)x).printStackTrace(writer);
                }
        }
        writer.println((Object)
                "==================================================");
    }else
        writer.println((Object)(getClass().getName()+": contains 0 exceptions"));
    super.printStackTrace(writer);
}

/**     Returns the Vector of xcps */

public Vector getXcps(){ return _xcps; }

/**
 * Null when the no-argument constructor was used. getXcps hands out this same Vector, so changes a
 * caller makes show up in later reports.
 */
Vector _xcps;

}

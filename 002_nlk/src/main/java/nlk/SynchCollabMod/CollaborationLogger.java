/*
 * Each logger appends to one file per side and class. Every entry holds a timestamp, the level, a
 * prefix built from the side and both addresses, the id and the function name. The level is only
 * printed and never filters entries. Once close has run, or if the file could not be opened, _out
 * is null and logging does nothing.
 */
package nlk.SynchCollabMod;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import nlk.base.ObjectId;

/**
 * Logs the messages a collaboration client or service sends and receives, one line per entry,
 * to a file in the temporary directory named after the side ("CLIENT") and the class.
 */
public class CollaborationLogger {

    private PrintWriter _out;
    private final String _prefix;

    public CollaborationLogger( String clientIP, String serviceIP, String side, Class cls )
    {
        _prefix = side + " " + clientIP + "->" + serviceIP + " ";
        try
        {
            File file = new File( System.getProperty( "java.io.tmpdir" ), "collaboration_" + side + "_" + cls.getName() + ".log" );
            // Opening with append keeps earlier runs' entries, and autoflush writes each println
            // to the file at once.
            _out = new PrintWriter( new FileWriter( file, true ), true );
        }
        catch ( IOException e )
        {
            System.out.println( "CollaborationLogger: cannot open the log file: " + e );
        }
    }

    public synchronized void logMessage( ObjectId id, String functionName, String message, int level )
    {
        if ( _out != null )
            _out.println( new Date() + " " + level + " " + _prefix + id + " " + functionName + ": " + message );
    }

    public synchronized void logMessage( ObjectId id, String functionName, String message, Exception e, int level )
    {
        // The exception's text is joined directly to the message, with no separator.
        logMessage( id, functionName, message + e, level );
    }

    public synchronized void logMessageAndClose( ObjectId id, String functionName, String message, int level )
    {
        logMessage( id, functionName, message, level );
        close();
    }

    public synchronized void close()
    {
        if ( _out != null )
            _out.close();
        _out = null;
    }
}

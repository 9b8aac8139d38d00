package edu.cyverix.exception;

import edu.cyverix.io.ExceptionLog;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * 
 * A checked exception which is also Serializable.  It can wrap another
 * exception and it will print the wrapped stack trace along with its own.
 <pre>
 // To throw:
 throw new GenericXcp("My error");
 throw new GenericXcp(new SomeOtherException());
 throw new GenericXcp(11, "Thrown by me");
</pre>
 */
public class GenericXcp extends Exception
{
    public static final int UNDEFINED_ERROR = -1;

    private String _information = null;

    private long _timeCreated = System.currentTimeMillis();

    private int _code;
    protected String _nestedStackTrace;
    protected String _currentStackTrace;
    protected Throwable _nestedXcp;


    /**
    * Construct a GenericXcp.
    */
    public GenericXcp()
    {
        _code = UNDEFINED_ERROR;
    }

    /**
     * Construct a GenericXcp with a given text string.
     * @param text Text string
     */
    public GenericXcp(String text)
    {
        super(text);
        _code = UNDEFINED_ERROR;
    }


    /**
     * Construct a GenericXcp with a error code and information string.
     * @param code Error code
     * @param information Information string
     */
    public GenericXcp(int code, String information)
    {
        super();
        _code = code;
        _information = information;
    }

    /**
     * Construct a GenericXcp with a error code and existing exception
     * @param code Error code
     * @param rootCause Exception to recast
     */
    public GenericXcp(int code, Throwable rootCause)
    {
        super(rootCause);
        _code        = code;
        _nestedXcp = rootCause;
    }


    /**
     * Construct a GenericXcp from an existing exception.
     * @param rootCause Exception that to recast
     */
    public GenericXcp(Throwable rootCause)
    {
        super(rootCause);
        _code        = UNDEFINED_ERROR;
        _nestedXcp = rootCause;
    }
  
    /** @return the information text */
    public String getInformation() { return _information; }
    
    /** @return the time the exceptions was created */
    public Date getDate()
    {
        return new Date(_timeCreated);
    }
    
    /** @return the error code */
    public int getCode()
    {
        return _code;
    }

    /** 
     * Returns the error message associated with this object.
     */
    public String getErrMsg()
    {
        return getMessage();
    }
 
    /**
     * Print the stacktrace of this exception to the appropriate System.err.
     */
    public void printStackTrace()
    {
        if (_nestedStackTrace != null)
        {
            System.err.println(_nestedStackTrace);
        }
        else if (_nestedXcp != null)
        {
            _nestedXcp.printStackTrace();
        }

        //Then print this exception's own stack trace
        super.printStackTrace();
    }

    /**
     * Gets the exception stack trace as a string.
     * @return string which contains stack trace
     */
    public static String getGenericStackTrace(Throwable e)
    {
        StringWriter sw = new StringWriter();
        PrintWriter  pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();

        return sw.toString();
    }

    /**
     * Cast a Throwable to a GenericXcp.  This is most useful when a Throwable
     * is caught and it needs to be kept and reThrown.
     * @param t The Throwable to be cast
     * @return The GenericXcp which was either cast directly or created from the Throwable
     */
    public static GenericXcp convertToGeneric(Throwable t)
    {
        if (t instanceof GenericXcp)
        {
            return (GenericXcp) t;
        }
        else
        {
            return (new GenericXcp(t));
        }
    }

    /** Description: Stores the stack trace into a variable within this object */
    public void generateStackTrace()
    {
        if (_stackTrace == null)
        {
            _stackTrace = getGenericStackTrace(this);
        }
    }
    public String _stackTrace;

    /** Description: returns the stored stack trace */
    public String getGenericStackTrace()
    {
        generateStackTrace();
        return _stackTrace;
    }

    /**
     * Logs a generated marker exception together with the stack trace of the given exception.
     * @param  e The exception whose stack trace is logged
     */
    protected static void printTimeStamp(Throwable e)
    {
        ExceptionLog.log(new Exception("GENERATED") + " " + getGenericStackTrace(e));
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        //If there's a nested stack trace that can't be sent over
        //directly then put it in this exception
        if ((_nestedXcp != null) && !(_nestedXcp instanceof GenericXcp))
        {
            StringWriter sw = new StringWriter();
            PrintWriter  pw = new PrintWriter(sw);
            _nestedXcp.printStackTrace(pw);
            pw.flush();

            _nestedStackTrace = sw.toString();
        }

        //Put the current stack trace into the exception to be sent across
        StringWriter sw = new StringWriter();
        PrintWriter  pw = new PrintWriter(sw);
        printStackTrace(pw);
        pw.flush();

        _currentStackTrace = sw.toString();

        //Then call the regular writeObject to send the object
        out.defaultWriteObject();
    }

    static final long serialVersionUID = -3306315563704045526L;
}

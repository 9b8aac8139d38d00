package edu.cyverix.io;

import java.util.Date;

/**
 * Logs exception reports, each with the time it was made, to System.err.
 */
public class ExceptionLog
{
    public static synchronized void log(String message)
    {
        System.err.println(new Date() + " " + message);
    }
}

package us.quadenia.slp;

/**
 * The SLP log. Progress messages are printed to System.err only in debug
 * mode (net.slp.debug); severe messages always.
 */
public class SLPLogger
{
    private static boolean _debug = false;

    public static void setDebugMode(boolean debug)
    {
        _debug = debug;
    }

    public static void log(String message)
    {
        if (_debug)
            System.err.println("SLP: " + message);
    }

    public static void log(Throwable t)
    {
        if (_debug)
            t.printStackTrace();
    }

    public static void severe(String message)
    {
        System.err.println("SLP: " + message);
    }
}

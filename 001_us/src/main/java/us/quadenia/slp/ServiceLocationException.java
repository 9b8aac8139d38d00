package us.quadenia.slp;

/**
 * An SLP failure, identified by its SLP error code (2 parse error,
 * 4 scope not supported, 16 not implemented, 17 network init failed,
 * 18 network timed out, 19 network error, 22 buffer overflow, ...).
 */
public class ServiceLocationException extends Exception
{
    public static final short PARSE_ERROR = 2;

    private short _errorCode;

    public ServiceLocationException(short errorCode)
    {
        super("SLP error " + errorCode);
        _errorCode = errorCode;
    }

    public short getErrorCode()
    {
        return _errorCode;
    }

    static final long serialVersionUID = 1L;
}

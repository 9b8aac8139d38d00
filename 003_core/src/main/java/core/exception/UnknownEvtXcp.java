package core.exception;

/**
 * PURPOSE:    public class UnknownEvtXcp.
 * <p>
 * DESCRIP:    Exception class for unknown events.
 * </p>
 */

public class UnknownEvtXcp extends GenericXcp {

/**
 * public UnknownEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a UnknownEvtXcp object.
 * </p>
 */
public UnknownEvtXcp(){ super(); }

/**
 * public UnknownEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a UnknownEvtXcp object.
 * </p>
 */
public UnknownEvtXcp(String s){ super(s); }
}

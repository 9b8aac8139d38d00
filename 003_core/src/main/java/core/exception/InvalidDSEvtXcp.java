package core.exception;

/**
 * PURPOSE:   public class InvalidDSEvtXcp.
 * <p>
 * DESCRIP:   Exception abstraction for invalid Base DS event.
 * </p>
 */

public class InvalidDSEvtXcp extends GenericXcp {

/**
 * public InvalidDSEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidDSEvtXcp object.
 * </p>
 */
public InvalidDSEvtXcp(){ super(); }

/**
 * public InvalidDSEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidDSEvtXcp object.
 * </p>
 */
public InvalidDSEvtXcp(String s){ super(s); }
}

package core.exception;

/**
 * PURPOSE:   public class UnexpectedPostEvtXcp.
 * <p>
 * DESCRIP:   Exception class for an unexpected posted event.
 * </p>
 */

public class UnexpectedPostEvtXcp extends GenericXcp {

/**
 * public UnexpectedPostEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a UnexpectedPostEvtXcp object.
 * </p>
 */
public UnexpectedPostEvtXcp(){ super(); }

/**
 * public UnexpectedPostEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a UnexpectedPostEvtXcp object.
 * </p>
 */
public UnexpectedPostEvtXcp(String s){ super(s); }

}

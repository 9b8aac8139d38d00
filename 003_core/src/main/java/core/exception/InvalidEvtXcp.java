package core.exception;

/**
 * PURPOSE:   public class InvalidEvtXcp.
 * <p>
 * DESCRIP:   Exception abstraction for invalid base event.
 * </p>
 */

public class InvalidEvtXcp extends GenericXcp {

/**
 * public InvalidEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidEvtXcp object.
 * </p>
 */
public InvalidEvtXcp(){ super(); }

/**
 * public InvalidEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidEvtXcp object.
 * </p>
 */
public InvalidEvtXcp(String s){ super(s); }
}

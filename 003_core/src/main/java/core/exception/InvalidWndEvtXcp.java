package core.exception;

/**
 * PURPOSE:   public class InvalidWndEvtXcp.
 * <p>
 * DESCRIP:   Exception class for invalid GUI window event.
 * </p>
 */

public class InvalidWndEvtXcp extends GenericXcp {

/**
 * public InvalidWndEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidWndEvtXcp object.
 * </p>
 */
public InvalidWndEvtXcp(){ super(); }

/**
 * public InvalidWndEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidWndEvtXcp object.
 * </p>
 */
public InvalidWndEvtXcp(String s){ super(s); }

}

package core.exception;

/**
 * PURPOSE:   public class InvalidWndXcp.
 * <p>
 * DESCRIP:   Exception class for invalid window.
 * </p>
 */

public class InvalidWndXcp extends GenericXcp {

/**
 * public InvalidWndXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidWndXcp object.
 * </p>
 */
public InvalidWndXcp(){ super(); }

/**
 * public InvalidWndXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidWndXcp object.
 * </p>
 */
public InvalidWndXcp(String s){ super(s); }

}

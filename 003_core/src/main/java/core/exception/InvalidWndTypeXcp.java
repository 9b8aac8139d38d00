package core.exception;

/**
 * PURPOSE:   public class InvalidWndTypeXcp.
 * <p>
 * DESCRIP:   Exception class for invalid GUI window type.
 * </p>
 */

public class InvalidWndTypeXcp extends GenericXcp {

/**
 * public InvalidWndTypeXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidWndTypeXcp object.
 * </p>
 */
public InvalidWndTypeXcp(){ super(); }

/**
 * public InvalidWndTypeXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidWndTypeXcp object.
 * </p>
 */
public InvalidWndTypeXcp(String s){ super(s); }

}

package core.exception;

/**
 * PURPOSE:   public class InvalidViewXcp.
 * <p>
 * DESCRIP:   Exception class for invalid View (null).
 * </p>
 */

public class InvalidViewXcp extends GenericXcp {

/**
 * public InvalidViewXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidViewXcp object.
 * </p>
 */
public InvalidViewXcp(){ super(); }

/**
 * public InvalidViewXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidViewXcp object.
 * </p>
 */
public InvalidViewXcp(String s){ super(s); }

}

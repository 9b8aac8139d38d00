package core.exception;

/**
 * PURPOSE:   public class InvalidViewTypeXcp.
 * <p>
 * DESCRIP:   Exception class for invalid View type.
 * </p>
 */

public class InvalidViewTypeXcp extends GenericXcp {

/**
 * public InvalidViewTypeXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidViewTypeXcp object.
 * </p>
 */
public InvalidViewTypeXcp(){ super(); }

/**
 * public InvalidViewTypeXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidViewTypeXcp object.
 * </p>
 */
public InvalidViewTypeXcp(String s){ super(s); }

}

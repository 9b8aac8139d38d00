package core.exception;

/**
 * PURPOSE:   public class InvalidViewAreaXcp.
 * <p>
 * DESCRIP:   Exception class for invalid ViewArea (null).
 * </p>
 */

public class InvalidViewAreaXcp extends GenericXcp{

/**
 * public InvalidViewAreaXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidViewAreaXcp object.
 * </p>
 */
public InvalidViewAreaXcp(){ super(); }

/**
 * public InvalidViewAreaXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidViewAreaXcp object.
 * </p>
 */
public InvalidViewAreaXcp(String s){ super(s); }
}

package core.exception;

/**
 * PURPOSE:   public class InvalidParameterXcp.
 * <p>
 * DESCRIP:   Exception class for invalid parameter.
 * </p>
 */

public class InvalidParameterXcp extends GenericXcp {

/**
 * public InvalidParameterXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidParameterXcp object.
 * </p>
 */
public InvalidParameterXcp(){ super(); }

/**
 * public InvalidParameterXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidParameterXcp object.
 * </p>
 */
public InvalidParameterXcp(String s){ super(s); }

}

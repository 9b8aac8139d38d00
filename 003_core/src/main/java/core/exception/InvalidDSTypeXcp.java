package core.exception;

/**
 * PURPOSE:   public class InvalidDSTypeXcp.
 * <p>
 * DESCRIP:   Exception abstraction for invalid Base DS type.
 * </p>
 */

public class InvalidDSTypeXcp extends GenericXcp {

/**
 * public InvalidDSTypeXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidDSTypeXcp object.
 * </p>
 */
public InvalidDSTypeXcp(){ super(); }

/**
 * public InvalidDSTypeXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidDSTypeXcp object.
 * </p>
 */
public InvalidDSTypeXcp(String s){ super(s); }
}

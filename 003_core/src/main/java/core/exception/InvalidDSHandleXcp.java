package core.exception;

/**
 * PURPOSE:   public class InvalidDSHandleXcp.
 * <p>
 * DESCRIP:   Exception abstraction for invalid Base DS handle.
 * </p>
 */

public class InvalidDSHandleXcp extends GenericXcp {

/**
 * public InvalidDSHandleXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidDSHandleXcp object.
 * </p>
 */
public InvalidDSHandleXcp(){ super(); }

/**
 * public InvalidDSHandleXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidDSHandleXcp object.
 * </p>
 */
public InvalidDSHandleXcp(String s){ super(s); }
}

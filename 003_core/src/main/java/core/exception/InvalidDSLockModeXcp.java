package core.exception;

/**
 * public class InvalidDSLockModeXcp.
 * <p>
 * DESCRIP:    Exception class for invalid Base DS lock mode.
 * </p>
 */

public class InvalidDSLockModeXcp extends GenericXcp {

/**
 * public InvalidDSLockModeXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidDSLockModeXcp object.
 * </p>
 */
public InvalidDSLockModeXcp(){ super(); }

/**
 * public InvalidDSLockModeXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidDSLockModeXcp object.
 * </p>
 */
public InvalidDSLockModeXcp(String s){ super(s); }

}

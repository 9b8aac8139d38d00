package core.exception;

/**
 * public class InvalidDSOwnerXcp.
 * <p>
 * DESCRIP:   Exception class for invalid Base DS owner.
 * </p>
 */

public class InvalidDSOwnerXcp extends GenericXcp {

/**
 * public InvalidDSOwnerXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidDSOwnerXcp object.
 * </p>
 */
public InvalidDSOwnerXcp(){ super(); }

/**
 * public InvalidDSOwnerXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidDSOwnerXcp object.
 * </p>
 */
public InvalidDSOwnerXcp(String s){ super(s); }
}

package core.exception;

/**
 * PURPOSE:   public DSLockFailedXcp.
 * <p>
 * DESCRIP:   Exception abstraction for DS lock exception.
 * </p>
 */

public class DSLockFailedXcp extends GenericXcp {

/**
 * public DSLockFailedXcp constructor.
 * <p>
 * DESCRIP:    Constructs a DSLockFailedXcp object.
 * </p>
 */
public DSLockFailedXcp(){ super(); }

/**
 * public DSLockFailedXcp constructor.
 * <p>
 * DESCRIP:    Constructs a DSLockFailedXcp object.
 * </p>
 */
public DSLockFailedXcp(String s){ super(s); }
}

package core.exception;

/**
 * public class InvalidModuleNameXcp.
 * <p>
 * DESCRIP:    Exception class for invalid module name.
 * </p>
 */

public class InvalidModuleNameXcp extends GenericXcp {

/**
 * public InvalidModuleNameXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidModuleNameXcp object.
 * </p>
 */
public InvalidModuleNameXcp(){ super(); }

/**
 * public InvalidModuleNameXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidModuleNameXcp object.
 * </p>
 */
public InvalidModuleNameXcp(String s){ super(s); }

}

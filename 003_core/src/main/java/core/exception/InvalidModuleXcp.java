package core.exception;

/**
 * PURPOSE:   public class InvalidModuleXcp.
 * <p>
 * DESCRIP:   Exception class for invalid Module Handle
 * </p>
 */

public class InvalidModuleXcp extends GenericXcp {

/**
 * public InvalidModuleXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidModuleXcp object.
 * </p>
 */
public InvalidModuleXcp(){ super(); }

/**
 * public InvalidModuleXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidModuleXcp object.
 * </p>
 */
public InvalidModuleXcp(String s){ super(s); }

}

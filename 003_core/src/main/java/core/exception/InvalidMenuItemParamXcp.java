package core.exception;

/**
 * PURPOSE:   public class InvalidMenuItemParamXcp.
 * <p>
 * DESCRIP:   Exception class for invalid MenuItem paramter.
 * </p>
 */

public class InvalidMenuItemParamXcp extends GenericXcp {

/**
 * public InvalidMenuItemParamXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidMenuItemParamXcp object.
 * </p>
 */
public InvalidMenuItemParamXcp(){ super(); }

/**
 * public InvalidMenuItemParamXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidMenuItemParamXcp object.
 * </p>
 */
public InvalidMenuItemParamXcp(String s){ super(s); }

}

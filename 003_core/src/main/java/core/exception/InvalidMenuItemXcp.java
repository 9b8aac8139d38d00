package core.exception;

/**
 * PURPOSE:   public class InvalidMenuItemXcp.
 * <p>
 * DESCRIP:   Exception class for invalid MenuItem.
 * </p>
 */

public class InvalidMenuItemXcp extends GenericXcp {

/**
 * public InvalidMenuItemXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidMenuItemXcp object.
 * </p>
 */
public InvalidMenuItemXcp(){ super(); }

/**
 * public InvalidMenuItemXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidMenuItemXcp object.
 * </p>
 */
public InvalidMenuItemXcp(String s){ super(s); }

}

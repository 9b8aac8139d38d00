package core.exception;

/**
 * PURPOSE:   public class InvalidMenuItemEvtXcp.
 * <p>
 * DESCRIP:   Exception class for invalid MenuItemEvt.
 * </p>
 */

public class InvalidMenuItemEvtXcp extends GenericXcp {

/**
 * public InvalidMenuItemEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidMenuItemEvtXcp object.
 * </p>
 */
public InvalidMenuItemEvtXcp(){ super(); }

/**
 * public InvalidMenuItemEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidMenuItemEvtXcp object.
 * </p>
 */
public InvalidMenuItemEvtXcp(String s){ super(s); }

}

package core.exception;

/**
 * PURPOSE:   public class InvalidMenuXcp.
 * <p>
 * DESCRIP:   Exception class for invalid Menu.
 * </p>
 */

public class InvalidMenuXcp extends GenericXcp {

/**
 * public InvalidMenuXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidMenuXcp object.
 * </p>
 */
public InvalidMenuXcp(){ super(); }

/**
 * public InvalidMenuXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidMenuXcp object.
 * </p>
 */
public InvalidMenuXcp(String s){ super(s); }

}

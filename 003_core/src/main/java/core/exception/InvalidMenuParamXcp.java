package core.exception;

/**
 * PURPOSE:   public class InvalidMenuParamXcp.
 * <p>
 * DESCRIP:   Exception class for invalid Menu paramter.
 * </p>
 */

public class InvalidMenuParamXcp extends GenericXcp {

/**
 * public InvalidMenuParamXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidMenuParamXcp object.
 * </p>
 */
public InvalidMenuParamXcp(){ super(); }

/**
 * public InvalidMenuParamXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidMenuParamXcp object.
 * </p>
 */
public InvalidMenuParamXcp(String s){ super(s); }

}

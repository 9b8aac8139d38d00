package core.exception;

/**
 * PURPOSE:   public class KeyNotFoundXcp.
 * <p>
 * DESCRIP:   Exception class for missing keys in language files
 * </p>
 */

public class KeyNotFoundXcp extends GenericXcp{

/**
 * public KeyNotFoundXcp constructor.
 * <p>
 * DESCRIP:    Constructs a KeyNotFoundXcp object.
 * </p>
 */
public KeyNotFoundXcp(){ super(); }

/**
 * public KeyNotFoundXcp constructor.
 * <p>
 * DESCRIP:    Constructs a KeyNotFoundXcp object.
 * </p>
 */
public KeyNotFoundXcp(String s){ super(s); }
}

package core.exception;

/**
 * PURPOSE:    public class NoCurrentLanguageXcp.
 * <p>
 * DESCRIP:    Exception class to indicates that the current (default)
 *             language has not been set.
 * </p>
 */

public class NoCurrentLanguageXcp extends GenericXcp {

/**
 * public NoCurrentLanguageXcp constructor.
 * <p>
 * DESCRIP:    Constructs a NoCurrentLanguageXcp object.
 * </p>
 */
public NoCurrentLanguageXcp(){ super(); }

/**
 * public NoCurrentLanguageXcp constructor.
 * <p>
 * DESCRIP:    Constructs a NoCurrentLanguageXcp object.
 * </p>
 */
public NoCurrentLanguageXcp(String s){ super(s); }

}

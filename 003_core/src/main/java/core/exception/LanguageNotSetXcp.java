package core.exception;

/**
 * PURPOSE:   public class LanguageNotSetXcp.
 * <p>
 * DESCRIP:   Exception class for current language not being set.
 * </p>
 */

public class LanguageNotSetXcp extends GenericXcp{

/**
 * public LanguageNotSetXcp constructor.
 * <p>
 * DESCRIP:    Constructs a LanguageNotSetXcp object.
 * </p>
 */
public LanguageNotSetXcp(){ super(); }

/**
 * public LanguageNotSetXcp constructor.
 * <p>
 * DESCRIP:    Constructs a LanguageNotSetXcp object.
 * </p>
 */
public LanguageNotSetXcp(String s){ super(s); }
}

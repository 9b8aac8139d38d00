package core.exception;

/**
 * PURPOSE:    public class UnregisteredLanguageXcp.
 * <p>
 * DESCRIP:    Exception class to indicate that a language
 *             has not been registered.
 * </p>
 */

public class UnregisteredLanguageXcp extends GenericXcp {}

package core.exception;

/**
 * PURPOSE:   public class MissingConfigFileXcp.
 * <p>
 * DESCRIP:   Exception class for missing initialisation file.
 * </p>
 */

public class MissingConfigFileXcp extends GenericXcp{

/**
 * public MissingConfigFileXcp constructor.
 * <p>
 * DESCRIP:    Constructs a MissingConfigFileXcp object.
 * </p>
 */
public MissingConfigFileXcp(){ super(); }

/**
 * public MissingConfigFileXcp constructor.
 * <p>
 * DESCRIP:    Constructs a MissingConfigFileXcp object.
 * </p>
 */
public MissingConfigFileXcp(String s){ super(s); }
}

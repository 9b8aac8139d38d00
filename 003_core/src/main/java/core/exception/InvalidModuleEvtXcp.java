package core.exception;

/**
 * PURPOSE:   public class InvalidModuleEvtXcp.
 * <p>
 * DESCRIP:   Exception class for invalid module event.
 * </p>
 */

public class InvalidModuleEvtXcp extends GenericXcp {

/**
 * public InvalidModuleEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidModuleEvtXcp object.
 * </p>
 */
public InvalidModuleEvtXcp(){ super(); }

/**
 * public InvalidModuleEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidModuleEvtXcp object.
 * </p>
 */
public InvalidModuleEvtXcp(String s){ super(s); }

}

package core.exception;

/**
 * PURPOSE:   public class InvalidViewEvtXcp.
 * <p>
 * DESCRIP:   Exception class for invalid ViewEvt.
 * </p>
 */

public class InvalidViewEvtXcp extends GenericXcp {

/**
 * public InvalidViewEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidViewEvtXcp object.
 * </p>
 */
public InvalidViewEvtXcp(){ super(); }

/**
 * public InvalidViewEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidViewEvtXcp object.
 * </p>
 */
public InvalidViewEvtXcp(String s){ super(s); }

}

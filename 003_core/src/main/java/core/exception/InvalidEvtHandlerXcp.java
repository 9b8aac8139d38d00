package core.exception;

/**
 * PURPOSE:   public class InvalidEvtHandlerXcp.
 * <p>
 * DESCRIP:   Exception abstraction for invalid event handler.
 * </p>
 */
public class InvalidEvtHandlerXcp extends GenericXcp {

/**
 * public InvalidEvtHandlerXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidEvtHandlerXcp object.
 * </p>
 */
public InvalidEvtHandlerXcp(){ super(); }

/**
 * public InvalidEvtHandlerXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidEvtHandlerXcp object.
 * </p>
 */
public InvalidEvtHandlerXcp(String s){ super(s); }
}

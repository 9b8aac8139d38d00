package core.exception;

/**
 * PURPOSE:   public HandleEvtFailedXcp.
 * <p>
 * DESCRIP:   Exception abstraction for posting module event failure.
 * </p>
 */

public class HandleEvtFailedXcp extends GenericXcp {

/**
 * public HandleEvtFailedXcp constructor.
 * <p>
 * DESCRIP:    Constructs a HandleEvtFailedXcp object.
 * </p>
 */
public HandleEvtFailedXcp(){ super(); }

/**
 * public HandleEvtFailedXcp constructor.
 * <p>
 * DESCRIP:    Constructs a HandleEvtFailedXcp object.
 * </p>
 */
public HandleEvtFailedXcp(String s){ super(s); }
}

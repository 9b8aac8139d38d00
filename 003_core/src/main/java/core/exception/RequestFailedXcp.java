package core.exception;

/**
 * PURPOSE:   public class RequestFailedXcp.
 * <p>
 * DESCRIP:   Exception class for initiated request failure.
 * </p>
 */

public class RequestFailedXcp extends GenericXcp {

/**
 * public RequestFailedXcp constructor.
 * <p>
 * DESCRIP:    Constructs a RequestFailedXcp object.
 * </p>
 */
public RequestFailedXcp(){ super(); }

/**
 * public RequestFailedXcp constructor.
 * <p>
 * DESCRIP:    Constructs a RequestFailedXcp object.
 * </p>
 */
public RequestFailedXcp(String s){ super(s); }

}

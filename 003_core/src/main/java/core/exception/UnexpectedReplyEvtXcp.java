package core.exception;

/**
 * PURPOSE:   public class UnexpectedReplyEvtXcp.
 * <p>
 * DESCRIP:   Exception class for an unexpected reply event.
 * </p>
 */

public class UnexpectedReplyEvtXcp extends GenericXcp {

/**
 * public UnexpectedReplyEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a UnexpectedReplyEvtXcp object.
 * </p>
 */
public UnexpectedReplyEvtXcp(){ super(); }

/**
 * public UnexpectedReplyEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a UnexpectedReplyEvtXcp object.
 * </p>
 */
public UnexpectedReplyEvtXcp(String s){ super(s); }

}

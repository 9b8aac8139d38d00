package core.exception;

/**
 * public class NoReplyEvtXcp.
 * <p>
 * DESCRIP:    Exception class to indicate that no event was replied
 *             with a ModuleEvt.
 * </p>
 */

public class NoReplyEvtXcp extends GenericXcp {

/**
 * public NoReplyEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a NoReplyEvtXcp object.
 * </p>
 */
public NoReplyEvtXcp(){ super(); }

/**
 * public NoReplyEvtXcp constructor.
 * <p>
 * DESCRIP:    Constructs a NoReplyEvtXcp object.
 * </p>
 */
public NoReplyEvtXcp(String s){ super(s); }

}

package core.exception;

/**
 * PURPOSE:    public class UnselectedProjectXcp.
 * <p>
 * DESCRIP:    Exception class to indicate that no project
 *             is a active.
 * </p>
 */

public class UnselectedProjectXcp extends GenericXcp {

/**
 * public UnselectedProjectXcp constructor.
 * <p>
 * DESCRIP:    Constructs a UnselectedProjectXcp object.
 * </p>
 */
public UnselectedProjectXcp(){ super(); }

/**
 * public UnselectedProjectXcp constructor.
 * <p>
 * DESCRIP:    Constructs a UnselectedProjectXcp object.
 * </p>
 */
public UnselectedProjectXcp(String s){ super(s); }

}

package core.exception;

/**
 * public class DSAccessXcp.
 * <p>
 * DESCRIP:   Exception class for access to Base DS.
 * </p>
 */

public class DSAccessXcp extends GenericXcp {

/**
 * public DSAccessXcp constructor.
 * <p>
 * DESCRIP:    Constructs a DSAccessXcp object.
 * </p>
 */
public DSAccessXcp(){ super(); }

/**
 * public DSAccessXcp constructor.
 * <p>
 * DESCRIP:    Constructs a DSAccessXcp object.
 * </p>
 */
public DSAccessXcp(String s){ super(s); }
}

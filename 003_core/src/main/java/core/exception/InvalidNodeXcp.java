package core.exception;

/**
 * public class InvalidNodeXcp.
 * <p>
 * DESCRIP:    Exception class for invalid node.
 * </p>
 */

public class InvalidNodeXcp extends GenericXcp {

/**
 * public InvalidNodeXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidNodeXcp object.
 * </p>
 */
public InvalidNodeXcp(){ super(); }

/**
 * public InvalidNodeXcp constructor.
 * <p>
 * DESCRIP:    Constructs a InvalidNodeXcp object.
 * </p>
 */
public InvalidNodeXcp(String s){ super(s); }

}

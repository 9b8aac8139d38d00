package core.exception;

/**
 * public class DSCreationXcp.
 * <p>
 * DESCRIP:   Exception class for Base DS creation problems.
 * </p>
 */

public class DSCreationXcp extends GenericXcp {

/**
 * public DSCreationXcp constructor.
 * <p>
 * DESCRIP:    Constructs a DSCreationXcp object.
 * </p>
 */
public DSCreationXcp(){ super(); }

/**
 * public DSCreationXcp constructor.
 * <p>
 * DESCRIP:    Constructs a DSCreationXcp object.
 * </p>
 */
public DSCreationXcp(String s){ super(s); }

}

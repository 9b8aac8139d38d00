package core.exception;

/**
 * PURPOSE:    public class DSCorruptXcp.
 * <p>
 * DESCRIP:    Exception class for corrupted Base DS.
 * </p>
 */

public class DSCorruptXcp extends GenericXcp {

/**
 * public DSCorruptXcp constructor.
 * <p>
 * DESCRIP:    Constructs a DSCorruptXcp object.
 * </p>
 */
public DSCorruptXcp(){ super(); }

/**
 * public DSCorruptXcp constructor.
 * <p>
 * DESCRIP:    Constructs a DSCorruptXcp object.
 * </p>
 */
public DSCorruptXcp(String s){ super(s); }

}

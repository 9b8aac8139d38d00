package core.exception;

/**
 * public class DSNotWLockedByModuleXcp.
 * <p>
 * DESCRIP:   Exception class for missing module owner of Base DS.
 * </p>
 */

public class DSNotWLockedByModuleXcp extends GenericXcp {

/**
 * public DSNotWLockedByModuleXcp constructor.
 * <p>
 * DESCRIP:    Constructs a DSNotWLockedByModuleXcp object.
 * </p>
 */
public DSNotWLockedByModuleXcp(){ super(); }

/**
 * public DSNotWLockedByModuleXcp constructor.
 * <p>
 * DESCRIP:    Constructs a DSNotWLockedByModuleXcp object.
 * </p>
 */
public DSNotWLockedByModuleXcp(String s){ super(s); }
}

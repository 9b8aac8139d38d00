package core.exception;

/**
 * public class DuplicateModuleNameXcp.
 * <p>
 * DESCRIP:   Exception class for two modules of same name
 *            attempting to contribute to the system.
 * </p>
 */

public class DuplicateModuleNameXcp extends GenericXcp {

/**
 * public DuplicateModuleNameXcp constructor.
 * <p>
 * DESCRIP:    Constructs a DuplicateModuleNameXcp object.
 * </p>
 */
public DuplicateModuleNameXcp(String s){ super(s); }
}

package core.exception;

/**
 * PURPOSE:   public class ImportXcp.
 * <p>
 * DESCRIP:    Exception class for errors during data import.
 * </p>
 */

public class ImportXcp extends GenericXcp {

/**
 * public ImportXcp constructor.
 * <p>
 * DESCRIP:    Constructs a ImportXcp object.
 * </p>
 */
public ImportXcp(){ super(); }

/**
 * public ImportXcp constructor.
 * <p>
 * DESCRIP:    Constructs a ImportXcp object.
 * </p>
 */
public ImportXcp(String s){ super(s); }

}

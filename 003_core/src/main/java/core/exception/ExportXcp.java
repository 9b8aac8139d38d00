package core.exception;

/**
 * PURPOSE:   public class ExportXcp.
 * <p>
 * DESCRIP:    Exception class for errors during export data to file.
 * </p>
 */

public class ExportXcp extends GenericXcp {

/**
 * public ExportXcp constructor.
 * <p>
 * DESCRIP:    Constructs a ExportXcp object.
 * </p>
 */
public ExportXcp(){ super(); }

/**
 * public ExportXcp constructor.
 * <p>
 * DESCRIP:    Constructs a ExportXcp object.
 * </p>
 */
public ExportXcp(String s){ super(s); }

}

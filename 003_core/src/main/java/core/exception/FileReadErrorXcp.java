package core.exception;

/**
 * PURPOSE:   public class FileReadErrorXcp.
 * <p>
 * DESCRIP:    Exception class for file read errors.
 * </p>
 */

public class FileReadErrorXcp extends GenericXcp {

/**
 * public FileReadErrorXcp constructor.
 * <p>
 * DESCRIP:    Constructs a FileReadErrorXcp object.
 * </p>
 */
public FileReadErrorXcp(){ super(); }

/**
 * public FileReadErrorXcp constructor.
 * <p>
 * DESCRIP:    Constructs a FileReadErrorXcp object.
 * </p>
 */
public FileReadErrorXcp(String s){ super(s); }
}

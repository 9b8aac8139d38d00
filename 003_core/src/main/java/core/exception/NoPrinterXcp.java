package core.exception;

/**
 * PURPOSE:   public class NoPrinterXcp.
 * <p>
 * DESCRIP:    Exception class to indicates there is no printer.
 * </p>
 */

public class NoPrinterXcp extends GenericXcp {

/**
 * public NoPrinterXcp constructor.
 * <p>
 * DESCRIP:    Constructs a NoPrinterXcp object.
 * </p>
 */
public NoPrinterXcp(){ super(); }

/**
 * public NoPrinterXcp constructor.
 * <p>
 * DESCRIP:    Constructs a NoPrinterXcp object.
 * </p>
 */
public NoPrinterXcp(String s){ super(s); }

}

package core.exception;

/**
 * PURPOSE:   public WndCreationXcp.
 * <p>
 * DESCRIP:   Exception abstraction for GUI windows creation failure.
 * </p>
 */

public class WndCreationXcp extends GenericXcp {

/**
 * public WndCreationXcp constructor.
 * <p>
 * DESCRIP:    Constructs a WndCreationXcp object.
 * </p>
 */
public WndCreationXcp(){ super(); }

/**
 * public WndCreationXcp constructor.
 * <p>
 * DESCRIP:    Constructs a WndCreationXcp object.
 * </p>
 */
public WndCreationXcp(String s){ super(s); }
}

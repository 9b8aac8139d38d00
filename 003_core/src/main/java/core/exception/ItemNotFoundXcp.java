package core.exception;

/**
 * PURPOSE:   public class ItemNotFoundXcp.
 * <p>
 * DESCRIP:   Exception class for missing values in tool.map
 *            and language files.
 * </p>
 */

public class ItemNotFoundXcp extends GenericXcp{

/**
 * public ItemNotFoundXcp constructor.
 * <p>
 * DESCRIP:    Constructs a ItemNotFoundXcp object.
 * </p>
 */
public ItemNotFoundXcp(){ super(); }

/**
 * public ItemNotFoundXcp constructor.
 * <p>
 * DESCRIP:    Constructs a ItemNotFoundXcp object.
 * </p>
 */
public ItemNotFoundXcp(String s){ super(s); }
}

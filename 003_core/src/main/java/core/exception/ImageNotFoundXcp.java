package core.exception;

/**
 * PURPOSE:   public class ImageNotFoundXcp.
 * <p>
 * DESCRIP:   Exception class for missing image name in tool.map
 *            for a model element.
 * </p>
 */

public class ImageNotFoundXcp extends GenericXcp{

/**
 * public ImageNotFoundXcp constructor.
 * <p>
 * DESCRIP:    Constructs a ImageNotFoundXcp object.
 * </p>
 */
public ImageNotFoundXcp(){ super(); }

/**
 * public ImageNotFoundXcp constructor.
 * <p>
 * DESCRIP:    Constructs a ImageNotFoundXcp object.
 * </p>
 */
public ImageNotFoundXcp(String s){ super(s); }
}

/*
 * A ResourceAccessXcp subtype with a no-argument and a message constructor.
 */
package nlk.exception.resio;

public class NotProjectFolderXcp extends ResourceAccessXcp {

	public NotProjectFolderXcp() {}

	public NotProjectFolderXcp(String msg)
	{
		super(msg);
	}

}

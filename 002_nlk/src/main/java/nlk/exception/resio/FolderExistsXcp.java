package nlk.exception.resio;

/** FolderExistsXcp can be thrown when a folder with the given name
    already exists at the given location. */
public class FolderExistsXcp extends ResourceAccessXcp {

	/**
	 * Both constructors defer to ResourceAccessXcp, and msg passes through unchanged.
	 */
	public FolderExistsXcp() {}

	public FolderExistsXcp(String msg)
	{
		super(msg);
	}

}

package nlk.exception.resio;

/** ResourceAccessXcp is thrown when a folder or resource on disk can not be used as asked. */
public class ResourceAccessXcp extends edu.cyverix.exception.GenericXcp {

	public ResourceAccessXcp() {}

	public ResourceAccessXcp(String msg)
	{
		super(msg);
	}

}

package nlk.indexer;

/**
 * Whether a query clause is required (+) and whether it is prohibited (-).
 */
public class PermissionPair
{
	private boolean _req;
	private boolean _pro;

	public PermissionPair(boolean required, boolean prohibited)
	{
		_req = required;
		_pro = prohibited;
	}

	public boolean getReq() { return _req; }
	public boolean getPro() { return _pro; }
}

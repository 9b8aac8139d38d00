package core.base;

import java.util.Hashtable;

/**
 * The handlers registered for the events of one view type.
 */
public class ViewTypeInfo
{
	public ViewTypeInfo(String viewType)
	{
		_viewType = viewType;
	}

	public Hashtable getViewEvtsHashtable() { return _viewEvts; }

	private String _viewType;
	private Hashtable _viewEvts = new Hashtable(5);
}

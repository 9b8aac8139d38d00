package core.base;

import java.util.Hashtable;

/**
 * The handlers registered for the events of one view.
 */
public class ViewInstInfo
{
	public ViewInstInfo(CoreView coreView)
	{
		_coreView = coreView;
	}

	public Hashtable getViewEvtsHashtable() { return _viewEvts; }

	private CoreView _coreView;
	private Hashtable _viewEvts = new Hashtable(5);
}

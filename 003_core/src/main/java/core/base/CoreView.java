package core.base;

import java.awt.BorderLayout;
import java.awt.Container;

/**
 * A view of a window: a container of a registered view type, shown in a view area.
 */
public class CoreView
{
	public CoreView(String viewType)
	{
		_viewType = viewType;

		_cnt.setLayout(new BorderLayout());
	}

	public String getViewType() { return _viewType; }

	public Container getViewContainer() { return _cnt; }

	private String _viewType;
	private Container _cnt = new CoreCnt();
}

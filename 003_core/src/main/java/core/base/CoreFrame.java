package core.base;

import javax.swing.JFrame;

/**
 * The frame on screen. A CoreWnd shows itself through one, which then knows it as its parent.
 */
public class CoreFrame extends JFrame
{
	public CoreFrame(String title)
	{
		super(title);
	}

	CoreFrame(String title, CoreWnd parentCoreWnd)
	{
		super(title);

		_parentCoreWnd = parentCoreWnd;
	}

	/** Null for a frame that no CoreWnd shows itself through. */
	public CoreWnd getParentCoreWnd()
	{
		return _parentCoreWnd;
	}

	private CoreWnd _parentCoreWnd;
}
